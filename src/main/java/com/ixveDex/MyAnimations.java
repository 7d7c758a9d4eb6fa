/*
 * Builds 300 ms accelerating horizontal slides for the help flipper. The four public methods form
 * two pairs: in-from-right with out-to-left for moving forward, and in-from-left with out-to-right
 * for moving back.
 */
package com.ixveDex;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Horizontal slides for the help flipper.
 */
public class MyAnimations {
	private static final long DURATION = 300;

	public static Animation inFromRightAnimation() {
		return Slide(1.0f, 0.0f);
	}

	public static Animation outToLeftAnimation() {
		return Slide(0.0f, -1.0f);
	}

	public static Animation inFromLeftAnimation() {
		return Slide(-1.0f, 0.0f);
	}

	public static Animation outToRightAnimation() {
		return Slide(0.0f, 1.0f);
	}

	// X from fromX to toX, in parent widths
	private static Animation Slide(float fromX, float toX) {
		// The values are fractions of the parent's width, so 1.0 is one full width off to the
		// right. Y stays at 0 throughout.
		Animation a = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, fromX, Animation.RELATIVE_TO_PARENT, toX,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		a.setDuration(DURATION);
		a.setInterpolator(new AccelerateInterpolator());
		return a;
	}
}

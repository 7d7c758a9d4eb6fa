/*
 * Tests the help screen opened from main menu row 6: a ViewFlipper of four pages that can be
 * swiped either way and wraps around at both ends, with an indicator image that follows the page.
 * swipe sends a down, move and up sequence across 100 ms. startX reads where an in or out
 * animation begins, which shows the side a page enters from.
 */
package com.ixveDex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.fennera.sipfortongli.R;

import org.junit.Test;

public class HelpTest extends AppTestBase {

	/** A quick horizontal swipe across the view. */
	private static void swipe(View v, float from, float to) {
		long t = SystemClock.uptimeMillis();
		// All three events share y 200 and the same down time; only x moves, from "from" to "to",
		// so the gesture is purely horizontal.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 200, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (from + to) / 2, 200, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, to, 200, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Where the animation starts, in parent widths (1 = right, -1 = left). */
	private static float startX(Animation a) {
		// Both the view and its parent are 100 by 100. A translation of one parent width therefore
		// becomes 100 pixels: a start at 1 gives m[2] = 100, and dividing by 100 returns 1.
		a.initialize(100, 100, 100, 100);
		Transformation t = new Transformation();
		// A negative start time means the animation has not started yet, so time 0 is used
		// instead; the transformation at the start time is the initial offset.
		a.getTransformation(a.getStartTime() < 0 ? 0 : a.getStartTime(), t);
		float[] m = new float[9];
		t.getMatrix().getValues(m);
		// Index 2 of the 3x3 matrix values is the x translation.
		return m[2] / 100;
	}

	@Test
	public void fourPagesSwipeBothWaysWithTheIndicator() throws Exception {
		startPlatform(0);
		AcMainMenu menu = login();
		shadowOf((ListView) menu.findViewById(R.id.lv)).performItemClick(6);
		AcMainHelp help = next(menu, AcMainHelp.class);
		ViewFlipper pages = (ViewFlipper) help.findViewById(R.id.flipper);
		ImageView indicator = (ImageView) help.findViewById(R.id.imgIndicator);
		int[] circles = { R.drawable.circle_1, R.drawable.circle_2, R.drawable.circle_3, R.drawable.circle_4 };
		assertEquals(4, pages.getChildCount());

		// to the left: pages 2, 3, 4, then 1 again, the new page coming in from the right
		for (int i = 1; i <= 4; i++) {
			swipe(pages, 300, 20);
			// i % 4 wraps around: the fourth left swipe returns to page 0 and to circle_1.
			assertEquals(i % 4, pages.getDisplayedChild());
			assertEquals(circles[i % 4], shadowOf(indicator.getDrawable()).getCreatedFromResId());
			assertEquals(1f, startX(pages.getInAnimation()), 0.01f);
			// The outgoing page starts where it stands and then moves away.
			assertEquals(0f, startX(pages.getOutAnimation()), 0.01f);
		}
		// to the right from the first page: the last one, coming in from the left
		swipe(pages, 20, 300);
		assertEquals(3, pages.getDisplayedChild());
		assertEquals(circles[3], shadowOf(indicator.getDrawable()).getCreatedFromResId());
		assertEquals(-1f, startX(pages.getInAnimation()), 0.01f);

		click(help, R.id.btnBack);
		// Back does not just finish the screen; it starts AcMainMenu.
		assertEquals(AcMainMenu.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());
	}
}

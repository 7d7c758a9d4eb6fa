/*
 * Four-page help screen. Touches on a ViewFlipper go to a GestureDetector, and horizontal flings
 * turn the pages and update a dot indicator. The Back button and the Back key both open AcMainMenu
 * and finish.
 */
package com.ixveDex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.fennera.sipfortongli.R;

public class AcMainHelp extends Activity
{
	/**
	 * Page count used for wrapping current; SetIndicator has images only for indices 0 to 3.
	 */
	private final int MAX_HELP = 4;
	private int current = 0;
	private ImageView imgIndicator;
	private ViewFlipper flipper;
	private Button btnBack;

	private GestureDetector gd;
	/**
	 * A fling needs more than 100 pixels of horizontal travel and a horizontal speed above 200
	 * pixels per second.
	 */
	private static final int FLING_MIN_DISTANCE = 100;
	private static final int FLING_MIN_VELOCITY = 200;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_main_help4);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

		InitView();
	}

	public void InitView()
	{
		gd = new GestureDetector(new OnGesture());

		flipper = (ViewFlipper) findViewById(R.id.flipper);
		// onDown returns false, so the detector does not claim ACTION_DOWN. Making the flipper
		// long-clickable lets the view itself consume it, so later move and up events still arrive
		// and onFling can fire.
		flipper.setOnTouchListener(new OnTouch());
		flipper.setLongClickable(true);
		imgIndicator = (ImageView)findViewById(R.id.imgIndicator);

		btnBack = (Button)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new OnClick());
	}

	/**
	 * Maps a page index to one of four indicator drawables; any other index leaves the image
	 * unchanged.
	 */
	public void SetIndicator(int index)
	{
		switch (index) {
		case 0:
			imgIndicator.setImageResource(R.drawable.circle_1);
			break;
		case 1:
			imgIndicator.setImageResource(R.drawable.circle_2);
			break;
		case 2:
			imgIndicator.setImageResource(R.drawable.circle_3);
			break;
		case 3:
			imgIndicator.setImageResource(R.drawable.circle_4);
			break;

		default:
			break;
		}
	}

	public class OnClick implements View.OnClickListener
	{
		public void onClick(View v) {
			Intent intent = new Intent(AcMainHelp.this, AcMainMenu.class);
			startActivity(intent);
			finish();
		}
	}

	public class OnGesture implements GestureDetector.OnGestureListener 
	{
		@Override
		public boolean onDown(MotionEvent e) 
		{
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) 
		{  
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) 
		{
			return false;   		
		}

		@Override
		public void onShowPress(MotionEvent e) 
		{
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) 
		{
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) 
		{
			// A leftward fling shows the next page and a rightward one the previous. Adding
			// MAX_HELP before the modulo wraps negatives: going back from page 0 gives (-1+4)%4 =
			// 3, which matches ViewFlipper's own wrap-around.
			if(e1.getX() - e2.getX() > FLING_MIN_DISTANCE&&Math.abs(velocityX)>FLING_MIN_VELOCITY) 
			{
				flipper.setInAnimation(MyAnimations.inFromRightAnimation());
				flipper.setOutAnimation(MyAnimations.outToLeftAnimation());
				flipper.showNext();
				current++ ;
				current=(current+MAX_HELP)%MAX_HELP;
				SetIndicator(current);
			} 
			else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE&&Math.abs(velocityX)>FLING_MIN_VELOCITY) 
			{
				flipper.setInAnimation(MyAnimations.inFromLeftAnimation());
				flipper.setOutAnimation(MyAnimations.outToRightAnimation());
				flipper.showPrevious();
				current-- ;
				current=(current+MAX_HELP)%MAX_HELP;
				SetIndicator(current);
			}
			// The page has already turned; returning false just leaves the event unconsumed.
			return false;   
		}
	}

	public class OnTouch implements View.OnTouchListener 
	{
		@Override
		public boolean onTouch(View v, MotionEvent event) 
		{
			return gd.onTouchEvent(event);
		}
	}

	/**
	 * Back acts like the button and starts AcMainMenu instead of returning to whatever opened this
	 * screen.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			Intent intent = new Intent(AcMainHelp.this, AcMainMenu.class);
			startActivity(intent);
			finish();
			return true;
		} 
		return super.onKeyDown(keyCode, event);
	}
}

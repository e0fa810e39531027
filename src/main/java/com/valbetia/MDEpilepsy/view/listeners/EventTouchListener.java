/*
 * Turns a touch sequence on a view into a click callback: the runnable runs on release only if the
 * view's on-screen x position moved no more than a resource-defined distance since the press, and
 * every touch event is consumed.
 */
package com.valbetia.MDEpilepsy.view.listeners;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.valbetia.MDEpilepsy.R;

public class EventTouchListener implements View.OnTouchListener {

	private Runnable runnable;

	private int clickScrollDistance;

	private float startScrollX;

	private boolean isClick;

	private int[] location;

	public EventTouchListener(Context context, Runnable runnable) {
		this.runnable = runnable;
		this.clickScrollDistance = context.getResources().getDimensionPixelSize(R.dimen.scroll_click);
		this.location = new int[2];
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Tracks the view's screen position rather than the finger, so scrolling the container
		// past the threshold cancels the click.
		v.getLocationOnScreen(location);
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			startScrollX = location[0];
			isClick = true;
		}
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			if (isClick) {
				if (Math.abs(startScrollX - location[0]) > clickScrollDistance) {
					isClick = false;
				}
			}
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (isClick) {
				runnable.run();
			}
		}
		return true;
	}

}

/*
 * A LinearLayout that scrolls its own content sideways with fling momentum, kept within itemWidth
 * times itemCount. A fling starts a Scroller animation. computeScroll then moves the view to the
 * Scroller's position on each draw and asks for another draw until the animation ends. When a
 * finger lifts without a fling, a position past either end is animated back inside. init must be
 * called first, because onTouchEvent and computeScroll use the detector and scroller it creates.
 */
package com.valbetia.MDEpilepsy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.Scroller;

public class CustomScroller extends LinearLayout implements GestureDetector.OnGestureListener {

	private GestureDetector gestureDetector;
	private Scroller scroller;
	private int itemCount;
	private int itemWidth;

	public CustomScroller(Context context) {
		super(context);
	}

	public CustomScroller(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomScroller(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void init(int countItem, int width) {
		gestureDetector = new GestureDetector(getContext(), this);
		scroller = new Scroller(getContext());
		itemCount = countItem;
		itemWidth = width;
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			int x = scroller.getCurrX();
			int y = scroller.getCurrY();
			// scrollTo reports a change to onScrollChanged itself.
			scrollTo(x, y);
			// Asking for another draw keeps computeScroll running on each frame until
			// computeScrollOffset reports that the animation has finished.
			postInvalidate();
		}
	}

	@Override
	public boolean onDown(MotionEvent motionEvent) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent motionEvent) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent motionEvent) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent motionEvent) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Example: itemWidth 100 and itemCount 5 give 500; with a view width of 300, a fling can
		// scroll from 0 to 200.
		int contentWidth = itemWidth * itemCount;
		boolean returnValue = true;
		if (getScrollX() < 0 || getScrollX() > contentWidth || getScrollY() < 0) {
			returnValue = false;
		} else {
			// The velocities are negated because a finger moving left, with negative velocity,
			// must increase scrollX; the y range of 0..0 keeps the content from moving vertically.
			scroller.fling(getScrollX(), getScrollY(), -(int) velocityX, -(int) velocityY, 0, contentWidth - getWidth(), 0, 0);
			awakenScrollBars(scroller.getDuration());
			// Without scrollbars nothing else redraws, and computeScroll runs only on a draw.
			invalidate();
		}
		return returnValue;
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		int contentWidth = itemWidth * itemCount;
		if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
			if (!scroller.isFinished()) {
				// A new touch stops a running fling, so the content halts under the finger.
				scroller.abortAnimation();
			}
		}
		if (!gestureDetector.onTouchEvent(event)) {
			if (event.getPointerCount() == 1 && ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP)) {
				int newScrollX = getScrollX();
				if (getScrollX() < 0) {
					newScrollX = 0;
				} else if (getScrollX() > contentWidth - getWidth()) {
					newScrollX = contentWidth - getWidth();
				}
				if (newScrollX != getScrollX()) {
					scroller.startScroll(getScrollX(), getScrollY(), newScrollX - getScrollX(), 0);
					awakenScrollBars(scroller.getDuration());
					invalidate();
				}
			}
		}
		// Returning true on every event, including ACTION_DOWN, keeps the rest of the gesture
		// coming to this view.
		return true;
	}
}

/*
 * A horizontal scroller that snaps between equal-width items and keeps track of which item is
 * active. Each touch first goes to a GestureDetector: a fling longer than 200 px and faster than
 * 200 moves one item. Otherwise, when the finger lifts, onTouch compares the drag direction and
 * how far the view sits past an item edge, and then advances, steps back or snaps into place.
 * Every item change only sets a pending flag, and computeScroll reports activeItem to the listener
 * once a frame no longer moves the view. init must run before any touch, because it creates the
 * detector and sets the item width.
 */
package com.valbetia.MDEpilepsy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.valbetia.MDEpilepsy.Utils.Utils;

public class CustomHorizontalScrollView extends HorizontalScrollView implements View.OnTouchListener, GestureDetector.OnGestureListener {

	private static final int SWIPE_MIN_DISTANCE = 200;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	private static final int SWIPE_PAGE_ON_FACTOR = 7;
	private int scrollTo = 0;
	private int maxItem = 0;
	private int activeItem = 0;
	private float prevScrollX = 0;
	private float currentScrollX;
	private boolean start = true;

	private int itemWidth = 0;

	private GestureDetector gestureDetector;
	private boolean flingDisable = true;
	private boolean stopScroll = false;

	private ActiveItemChangeListener activeItemChangeListener;
	private boolean isScrolling = false;
	private boolean isNeedNotificationListener;

	public interface ActiveItemChangeListener {
		void onActiveItemChange(int newItem);
	}

	public CustomHorizontalScrollView(Context context) {
		super(context);
	}

	public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void init(int maxItem, int itemWidth, int activeItem) {
		this.maxItem = maxItem;
		this.itemWidth = itemWidth;
		this.activeItem = activeItem;
		
		final int scrollTo = getScrollToByActiveItem(activeItem);
		scrollTo(scrollTo, 0);
		
		// The first scrollTo may be limited while the content is not laid out yet; the posted
		// repeat runs after the pending layout pass.
		post(new Runnable() {
			@Override
			public void run() {
				scrollTo(scrollTo, 0);
			}
		});
		gestureDetector = new GestureDetector(getContext(), this);
		setOnTouchListener(this);
	}

	public void setActiveItemChangeListener(ActiveItemChangeListener activeItemChangeListener) {
		this.activeItemChangeListener = activeItemChangeListener;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		Boolean returnValue = true;
		if (!gestureDetector.onTouchEvent(event)) {
			returnValue = false;
			int x = (int) event.getRawX();
			final int screenWidth = Utils.getWidthAccordingOrientation(getContext());
			switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					// prevScrollX keeps the raw x of the first move in a gesture; start is set
					// again on finger-up, so the next gesture records a fresh origin.
					if (start) {
						prevScrollX = x;
						start = false;
					}
					break;
				case MotionEvent.ACTION_UP:
					start = true;
					currentScrollX = x;
					// The item must overrun by more than a seventh of its width before the view
					// moves to it. Example: itemWidth 700 gives 100 px.
					final int minFactor = itemWidth / SWIPE_PAGE_ON_FACTOR;
					if (isScrolling) {
						isScrolling = false;
					}
					if (prevScrollX > currentScrollX) {
						//left swipe
						if (getScrollX() + screenWidth - getScrollToByActiveItem(activeItem+1) > minFactor && activeItem < maxItem - 1) {
							activeItem++;
							smoothScrollTo(getScrollToByActiveItem(activeItem), 0);
							returnValue = true;
							onChangeItem();
						} else if (getScrollX() + screenWidth - getScrollToByActiveItem(activeItem+1) > 0) {//last element
							// Without enough overrun, or at the last item, the view aligns the
							// next item's start with the right screen edge instead of changing
							// items.
							smoothScrollTo(getScrollToByActiveItem(activeItem + 1) - screenWidth, 0);
							returnValue = true;
						} else {
							returnValue = false;
						}
					}
					if (prevScrollX < currentScrollX) {
						//right swipe
						if (getScrollToByActiveItem(activeItem) - getScrollX() > minFactor && maxItem - 1 > 0) {
							activeItem--;
							// After the decrement, activeItem + 1 is the item that was active
							// before, so its start lands on the right edge of the screen.
							smoothScrollTo(getScrollToByActiveItem(activeItem + 1) - screenWidth, 0);
							returnValue = true;
							onChangeItem();
						} else if (getScrollX() - getScrollToByActiveItem(activeItem) < 0) {
							smoothScrollTo(getScrollToByActiveItem(activeItem), 0);
							returnValue = true;
						}
					}
					break;
			}
		}
		return returnValue;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		boolean returnValue = false;
		// flingDisable starts true, so the first fling after construction is ignored and returns
		// false, and onTouch then handles that gesture as a drag.
		if (flingDisable) {
			flingDisable = false;
		} else {
			if (e1 == null || e2 == null) {
				return false;
			}
			final float ptx1 = e1.getX();
			final float ptx2 = e2.getX();

			// ptx1 - ptx2 is positive when the finger moved left, which moves forward one item
			// unless the last item is already active.
			if (ptx1 - ptx2 > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				if (activeItem < maxItem - 1) {//for last item
					returnValue = true;
					activeItem++;
					smoothScrollTo(getScrollToByActiveItem(activeItem), 0);
					onChangeItem();
					return returnValue;
				}

			} else {
				if (ptx2 - ptx1 > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					if (activeItem > 0) {
						returnValue = true;
						activeItem--;
						smoothScrollTo(getScrollToByActiveItem(activeItem + 1) - Utils.getWidthAccordingOrientation(getContext()), 0);
						onChangeItem();
						return returnValue;
					}
				}
			}

			if (ptx1 - ptx2 <= 0) {
				scrollTo = getScrollToByActiveItem(activeItem);
			} else if (ptx2 - ptx1 <= 0) {
				scrollTo = getScrollToByActiveItem(activeItem + 1) - Utils.getWidthAccordingOrientation(getContext());
			}
			returnValue = true;
		}
		return returnValue;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * Item n starts at n times the item width. Example: item 3 with width 700 starts at 2100.
	 */
	public int getScrollToByActiveItem(int activeItem) {
		return activeItem * itemWidth;
	}

	private void onChangeItem() {
		isNeedNotificationListener = true;
	}

	/**
	 * The scroll has ended once a frame no longer moves the view; a due change is reported then.
	 */
	@Override
	public void computeScroll() {
		// The position is read before super.computeScroll, so comparing it with the position
		// afterwards shows whether this frame moved the view.
		int x = getScrollX();
		super.computeScroll();
		if (isNeedNotificationListener && x == getScrollX()) {
			onScrollEnd();
		}
	}

	private void onScrollEnd() {
		isNeedNotificationListener = false;
		if (activeItemChangeListener != null) {
			activeItemChangeListener.onActiveItemChange(activeItem);
		}
	}

	public void setActiveItem(int activeItem) {
		this.activeItem = activeItem;
		// The jump is immediate, and the listener is told on the next computeScroll, which finds
		// no movement.
		scrollTo(getScrollToByActiveItem(activeItem), 0);
		onChangeItem();
	}
}

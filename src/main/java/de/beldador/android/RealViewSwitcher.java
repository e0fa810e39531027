/*
 * Horizontal pager that places its children side by side and moves between them by drag, fling and
 * animated snapping. Touches are watched in onInterceptTouchEvent and onTouchEvent, which track
 * drag distance and velocity. On release, snapToScreen starts a Scroller animation that
 * computeScroll drives frame by frame, then commits the new screen and notifies the listener. Page
 * geometry comes from setChildWidth and setScreenCount rather than from the measured children, so
 * both must be set before scrolling and snapping give sensible offsets. One-shot start positions
 * requested before layout are applied in onLayout.
 */
package de.beldador.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.valbetia.MDEpilepsy.R;

public class RealViewSwitcher extends FrameLayout {

	/**
	 * Marks that no snap is pending; computeScroll commits a screen only when mNextScreen differs
	 * from it.
	 */
	private static final int INVALID_SCREEN = -1;

	/**
	 * Serves both as the units argument to computeCurrentVelocity, giving pixels per second, and
	 * as the minimum speed that counts as a fling.
	 */
	private static final int SNAP_VELOCITY = 1000;

	private static final int TOUCH_STATE_REST = 0;

	private static final int TOUCH_STATE_SCROLLING = 1;

	private static final int SWIPE_MIN_DISTANCE = 200;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	private static final int SWIPE_PAGE_ON_FACTOR = 7;

	/**
	 * Where the viewport lands inside the target child: aligned to its left edge, its right edge,
	 * or centred.
	 */
	private static final int SNAP_TO_START = 1;
	private static final int SNAP_TO_END = 2;
	private static final int SNAP_TO_CENTER = 3;

	private Scroller mScroller;

	private VelocityTracker mVelocityTracker;

	private int mTouchState = TOUCH_STATE_REST;

	private float mLastMotionX;

	private int mTouchSlop;

	private OnScreenSwitchListener mOnScreenSwitchListener;

	private int mCurrentScreen = 0;

	private int mNextScreen = INVALID_SCREEN;

	private boolean mFirstLayout = true;

	private int mMaximumVelocity;
	private int clickScroll;
	private float currentScroll;
	private boolean fromUser = true;
	/**
	 * True until the first move of a gesture, so that move records prevScrollX; reset on
	 * ACTION_UP.
	 */
	private boolean start = true;

	/**
	 * X of the first move event, compared at release with the raw X to pick the drag direction.
	 */
	private float prevScrollX = 0;
	private Object currentX;

	/**
	 * One-shot start-position requests read by the next onLayout; -1 means no request.
	 */
	private boolean scrollToCenterAfterCreate = false;
	private int scrollToCenterXAfterCreate = -1;
	private int scrollToXAfterCreate = -1;

	/**
	 * Viewport width from the last measure pass, used in all snap and clamp arithmetic.
	 */
	private int screenWidth;

	/**
	 * Every screen is treated as this wide; it stays 0 until setChildWidth is called.
	 */
	private int childWidth;// 子控件的宽度

	/**
	 * With the default 0, index clamps still yield 0 because max(0, ...) is applied last.
	 */
	private int screenCount;// 屏幕的个数

	/**
	 * This interface defines an callback interface you can use to get
	 * notificated if the screen changes
	 */
	public interface OnScreenSwitchListener {
		/**
		 * Notifies listeners about the new screen. Runs after the animation
		 * completed.
		 * 
		 * @param screen
		 *            The new screen index.
		 */
		void onScreenSwitched(int screen);
	}

	public RealViewSwitcher(Context context) {
		super(context);
		init();
	}

	public RealViewSwitcher(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * 设置屏幕个数
	 * 
	 * @param count
	 */
	public void setScreenCount(int count) {
		this.screenCount = count;
	}

	public int getScreenCount() {
		return this.screenCount;
	}

	/**
	 * Sets up the scroller and touch/fling sensitivity parameters for the
	 * pager.
	 */
	private void init() {
		mScroller = new Scroller(getContext());
		final ViewConfiguration configuration = ViewConfiguration.get(getContext());
		// A drag must exceed the system touch slop before the content starts following the finger.
		mTouchSlop = configuration.getScaledTouchSlop();
		mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
		this.clickScroll = getContext().getResources().getDimensionPixelSize(R.dimen.scroll_click);
	}

	public void setScrollToCenterAfterCreate(boolean scrollToCenterAfterCreate) {
		this.scrollToCenterAfterCreate = scrollToCenterAfterCreate;
	}

	/**
	 * Cancels any centring request, so only this absolute offset is applied on the next layout.
	 */
	public void setScrollToXAfterCreate(int scrollToXAfterCreate) {
		this.scrollToXAfterCreate = scrollToXAfterCreate;
		this.scrollToCenterAfterCreate = false;
		this.scrollToCenterXAfterCreate = -1;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int width = MeasureSpec.getSize(widthMeasureSpec);

		if (this.screenWidth > 0 && this.screenWidth != width) {
			getCurrentScreen();
		}
		this.screenWidth = width;

		final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		// Both dimensions must be exact; the width is kept as the viewport width.
		if (widthMode != MeasureSpec.EXACTLY) {
			throw new IllegalStateException("ViewSwitcher can only be used in EXACTLY mode.");
		}

		final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		if (heightMode != MeasureSpec.EXACTLY) {
			throw new IllegalStateException("ViewSwitcher can only be used in EXACTLY mode.");
		}

		// Children choose their own width and get the switcher's height
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			// A width spec of 0 means UNSPECIFIED with size 0, so each child reports its own
			// desired width.
			getChildAt(i).measure(0, heightMeasureSpec);
		}

		// On the first measure, jumps without animation to the current screen, using the view
		// width as the page width.
		if (mFirstLayout) {
			scrollTo(mCurrentScreen * width, 0);
			mFirstLayout = false;
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Children are placed left to right from 0 by measured width, skipping GONE ones; widths
		// 300, 300, 300 give lefts 0, 300 and 600.
		int childLeft = 0;
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				final int childWidth = child.getMeasuredWidth();
				child.layout(childLeft, 0, childLeft + childWidth, child.getMeasuredHeight());

				childLeft += childWidth;
			}
		}

		// Each request is applied on one layout and then cleared, so later layouts keep the
		// user's position.
		if (this.scrollToCenterAfterCreate) {
			setCurrentScreen(1, true);
			this.scrollToCenterAfterCreate = false;
		} else if (this.scrollToCenterXAfterCreate >= 0) {
			// Must be set before the call because scrollXToCenterScreen computes its bounds from
			// getCurrentScreen.
			mCurrentScreen = 1;
			scrollXToCenterScreen(this.scrollToCenterXAfterCreate);
			this.scrollToCenterXAfterCreate = -1;
		} else if (this.scrollToXAfterCreate >= 0) {
			scrollXTo(scrollToXAfterCreate);
			mCurrentScreen = 1;
			this.scrollToXAfterCreate = -1;
		}
	}

	/**
	 * Clears the centring flag but not scrollToXAfterCreate; onLayout applies this request ahead
	 * of an absolute X.
	 */
	public void setScrollToCenterXAfterCreate(int scrollToCenterXAfterCreate) {
		this.scrollToCenterXAfterCreate = scrollToCenterXAfterCreate;
		this.scrollToCenterAfterCreate = false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// One tracker collects the whole gesture and is released only after an ACTION_UP that
		// ended a scroll.
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);

		final int action = ev.getAction();
		final float x = ev.getX();

		switch (action) {

		case MotionEvent.ACTION_DOWN:
			/*
			 * If being flinged and user touches, stop the fling. isFinished
			 * will be false if being flinged.
			 */
			actionDown(ev);
			break;

		case MotionEvent.ACTION_MOVE:
			if (start) {
				prevScrollX = x;
				start = false;
			}
			/*
			 * Locally do absolute value. mLastMotionX is set to the x value of
			 * the down event.
			 */
			final int xDiff = (int) Math.abs(x - mLastMotionX);

			// Once scrolling starts, mLastMotionX follows each move, so this difference becomes
			// per event, but the state stays SCROLLING until UP or CANCEL.
			final boolean xMoved = xDiff > mTouchSlop;

			if (xMoved) {
				// Scroll if the user moved far enough along the X axis
				mTouchState = TOUCH_STATE_SCROLLING;
			}

			if (mTouchState == TOUCH_STATE_SCROLLING) {
				// Scroll to follow the motion event
				final int deltaX = (int) (mLastMotionX - x);
				mLastMotionX = x;
                int scrollX = getScrollX();
				if (deltaX < 0) {
					// Clamped so scrollX never drops below 0: at scrollX 20, a delta of -50
					// scrolls by only -20.
					if (scrollX> 0) {
						scrollBy(Math.max(-scrollX, deltaX), 0);
					}
				} else if (deltaX > 0) {
                    // The largest scrollX is the left edge of the last child: with childWidth 400
                    // and 3 screens, at scrollX 700 only 100 remains.
                    final int availableToScroll = (childWidth * screenCount) - scrollX - childWidth;
					if (availableToScroll > 0) {
						scrollBy(Math.min(availableToScroll, deltaX), 0);
					}
                }
			}
			break;

		case MotionEvent.ACTION_UP:
			start = true;

			if (mTouchState == TOUCH_STATE_SCROLLING) {
				final VelocityTracker velocityTracker = mVelocityTracker;
				velocityTracker.computeCurrentVelocity(SNAP_VELOCITY, mMaximumVelocity);
				int velocityX = (int) velocityTracker.getXVelocity();

				// Positive velocity means the finger moved right, which reveals the previous
				// screen.
				if (velocityX > SNAP_VELOCITY && mCurrentScreen > 0) {
					// Fling hard enough to move left
					snapToScreen(mCurrentScreen - 1, SNAP_TO_CENTER);
				} else if (velocityX < -SNAP_VELOCITY && mCurrentScreen < getScreenCount() - 1) {
					// Fling hard enough to move right
					snapToScreen(mCurrentScreen + 1, SNAP_TO_CENTER);
				} else {
					// Slow release: compares start and end X to get the drag direction, then snaps
					// only if the viewport overshoots the current screen's left or right edge;
					// snapToDestination always targets screen 1.
					int rawX = (int) ev.getRawX();
					if (prevScrollX < rawX) {
						if (getScrollX() < (getCurrentScreen() * childWidth)) {
							snapToDestination(SNAP_TO_START);
						}
					} else if (prevScrollX > rawX) {
						if (getScrollX() + screenWidth > (getCurrentScreen() + 1) * childWidth) {
							snapToDestination(SNAP_TO_END);
						}
					}
				}

				if (mVelocityTracker != null) {
					mVelocityTracker.recycle();
					mVelocityTracker = null;
				}
			}
			// ACTION_UP always returns to rest, even when no scroll had begun.
			mTouchState = TOUCH_STATE_REST;
			break;
		case MotionEvent.ACTION_CANCEL:
			mTouchState = TOUCH_STATE_REST;
			break;

		}
		return true;
	}

	/**
	 * Observes every event, including those headed for children, but never intercepts, so children
	 * still receive their own touches.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		onTouchEvent(ev);
		return false;
	}

	/**
	 * Feeds an event from outside the touch pipeline through the same state machine.
	 */
	public void generateEventMotion(MotionEvent ev) {
		fromUser = false;
		onTouchEvent(ev);
	}

	private void actionDown(MotionEvent ev) {
		// After abortAnimation the scroller reports finished, so the state set below resolves to
		// rest.
		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
		}

		currentScroll = ev.getX();

		mLastMotionX = ev.getX();

		mTouchState = mScroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
	}

	private void snapToDestination(int position) {
		snapToScreen(1, position);

	}

	public void snapToScreen(int which, int position) {

		// A snap requested while an animation is running is dropped, not queued.
		if (!mScroller.isFinished()) {
			return;
		}

		mNextScreen = Math.max(0, Math.min(which, getScreenCount() - 1));

		int distance = 0;

		if (position == SNAP_TO_END) {
			// With childWidth 600 and screenWidth 400, END adds 200 and CENTER adds 100, so a
			// centred snap to screen 1 targets scrollX 700.
			distance = childWidth - screenWidth;
		} else if (position == SNAP_TO_CENTER) {
			distance = (childWidth - screenWidth) / 2;
		}

		int delta = (mNextScreen * childWidth) - getScrollX() + distance;
		// Duration scales with distance: a 300 px delta animates over 200 ms.
		mScroller.startScroll(getScrollX(), 0, delta, 0, (int) (Math.abs(delta) / 1.5));
		invalidate();
	}

	@Override
	public void computeScroll() {
		// Runs during drawing: while the scroller is active it moves and requests another frame,
		// and on the first call after it ends it commits mNextScreen and notifies once.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		} else if (mNextScreen != INVALID_SCREEN) {
			mCurrentScreen = Math.max(0, Math.min(mNextScreen, getScreenCount() - 1));
			if (mOnScreenSwitchListener != null) {
				mOnScreenSwitchListener.onScreenSwitched(mCurrentScreen);
			}
			mNextScreen = INVALID_SCREEN;
		}
	}

	public int getCurrentScreen() {
		return mCurrentScreen;
	}

	public void setChildWidth(int width) {
		childWidth = width;
	}

	/**
	 * Jumps at once without animation and without notifying the listener; the index is clamped to
	 * the screen count.
	 */
	public void setCurrentScreen(int currentScreen, boolean center) {
		mCurrentScreen = Math.max(0, Math.min(currentScreen, getScreenCount() - 1));
		int delta = mCurrentScreen * childWidth;
		if (center) {
			delta += ((childWidth - screenWidth) / 2);
		}
		scrollTo(delta, 0);
		invalidate();
	}

	public void setOnScreenSwitchListener(OnScreenSwitchListener onScreenSwitchListener) {
		mOnScreenSwitchListener = onScreenSwitchListener;
	}

	public void scrollXToCenterScreen(int x) {
		// Centres x within the current child, then clamps the viewport inside it: childWidth 1000,
		// screen 1, screenWidth 400, x 100 gives 900, which is clamped to 1000.
		int destX = childWidth * getCurrentScreen() + x - screenWidth / 2;
		if (destX < (childWidth * getCurrentScreen())) {
			destX = childWidth * getCurrentScreen();
		}
		if ((destX + screenWidth) > (childWidth * (getCurrentScreen() + 1))) {
			destX = (childWidth * (getCurrentScreen() + 1)) - screenWidth;
		}
		scrollTo(destX, 0);
	}

	public int getCurrentX() {
		return getScrollX();
	}

	public void scrollXTo(int x) {
		scrollTo(x, 0);
	}
}

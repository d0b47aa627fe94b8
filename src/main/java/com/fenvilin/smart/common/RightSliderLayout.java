/*
 * Hosts a main view and a side panel: the first child fills the layout and the second is laid out
 * just past its right edge, so scrolling the content left by up to 88% of the screen width reveals
 * the panel. onInterceptTouchEvent decides from the drag whether a mostly horizontal move belongs
 * to the layout. onTouchEvent then follows the finger within the scroll range and, on release,
 * picks open or closed from fling speed or distance, animating there through the Scroller and
 * computeScroll. setState records the result, keeps the offset that onMeasure restores, and tells
 * the listener about real changes; open and close drive the same path from code.
 */
package com.fenvilin.smart.common;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 可左右滑动的自定义布局
 * 
 */
public class RightSliderLayout extends ViewGroup implements GestureDetector.OnGestureListener {
	/**
	 * 
	 * 用于监听自己的各种事件
	 * 
	 * 
	 */
	public interface OnLeftSliderLayoutStateListener {

		/**
		 * Called from setState only when the open flag actually flips, with the new value.
		 */
		public void OnLeftSliderLayoutStateChanged(boolean bIsOpen);

		/**
		 * Consulted on every intercepted event; returning false leaves that event to the children.
		 */
		public boolean OnLeftSliderLayoutInterceptTouch(MotionEvent e);
	}

	private static final String TAG = "RightSliderLayout";
	/**
	 * These are dp values, converted to pixels with the screen density in the constructor.
	 */
	private static final float DEF_SHADOW_WIDTH = 10;
	private static final int VELOCITY_UNITS = 1000;
	private static final float MINOR_VELOCITY = 150;

	/**
	 * SCROLLING while the layout owns the current drag or an animation was still running at
	 * touch-down.
	 */
	private static final int TOUCH_STATE_REST = 0;
	private static final int TOUCH_STATE_SCROLLING = 1;

	private int mWidth;
	private int mTouchState = TOUCH_STATE_REST;
	private int mTouchSlop;
	private int mDefShadowWidth;
	private int mVelocityUnits;
	private int mMinorVelocity;

	private int mSlidingWidth;

	private float mLastMotionX;
	private float mLastMotionY;

	/**
	 * Set by setState; while true, touches outside the visible part of the main child are refused
	 * unless a drag is in progress.
	 */
	private boolean mIsTouchEventDone = false;
	private boolean mIsOpen = false;
	/**
	 * Offset reapplied after each measure pass: 0 or the full sliding width after setState, or the
	 * finger position during a drag.
	 */
	private int mSaveScrollX = 0;
	private boolean mEnableSlide = true;
	private Handler mHandler;
	private Scroller mScroller;

	private VelocityTracker mVelocityTracker;
	private View mMainChild = null;

	private OnLeftSliderLayoutStateListener mListener = null;

	private GestureDetector mGestureDetector;
	private int rightPadding;

	public RightSliderLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RightSliderLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

		mGestureDetector = new GestureDetector(this);
		float density = getResources().getDisplayMetrics().density;
		mWidth = getResources().getDisplayMetrics().widthPixels;
		mVelocityUnits = (int) (VELOCITY_UNITS * density + 0.5f);
		mMinorVelocity = (int) (MINOR_VELOCITY * density + 0.5f);
		mDefShadowWidth = (int) (DEF_SHADOW_WIDTH * density + 0.5f);
		// On a 1080px screen, mSlidingWidth is (int) 950.4 = 950 and rightPadding is 130, the
		// strip of the main child still visible when open.
		mSlidingWidth = (int) (mWidth * 0.88);
		rightPadding = mWidth-mSlidingWidth;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Children are measured with these same exact specs, so each is as large as this layout.
		if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
			throw new IllegalStateException("LeftSliderLayout only canmCurScreen"
					+ " run at EXACTLY mode!");
		}

		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			throw new IllegalStateException("LeftSliderLayout only can"
					+ " run at EXACTLY mode!");
		}

		int mCount = getChildCount();
		int i;
		// Only the first two children are kept; any others are removed on every measure.
		for (i = mCount - 1; i >= 2; i--) {
			removeViewAt(i);
		}

		mCount = getChildCount();
		if (mCount > 0) {
			i = 0;

			if (mCount > 1) {
				mMainChild = getChildAt(i++); // FirstView
				getChildAt(i++).measure(widthMeasureSpec, heightMeasureSpec); // Second View
			} else {
				mMainChild = getChildAt(i);
			}

			mMainChild.measure(widthMeasureSpec, heightMeasureSpec); // FirstView
		}

		// Reapplies the saved offset, so a relayout does not snap an open panel shut.
		scrollTo(mSaveScrollX, 0);
	}

	@Override
	protected void onLayout(boolean arg0, int arg1, int arg2, int arg3, int arg4) {
		int mChildCount = getChildCount();
		if (mChildCount <= 0) {
			return;
		}

		int mOffetX = 0;
		if (null != mMainChild) {
			mMainChild.layout(mOffetX, 0, mOffetX
					+ mMainChild.getMeasuredWidth(),
					mMainChild.getMeasuredHeight());
		}
		if (mChildCount > 1) {
			View second = getChildAt(1); // Shadow View, placed at the right edge
			LayoutParams params = second.getLayoutParams();
			int shadowWidth = 0;

			// FILL_PARENT and MATCH_PARENT share one value; either gives the default 10dp width,
			// otherwise the declared width is used as is.
			if (params.width == LayoutParams.FILL_PARENT
					|| params.width == LayoutParams.MATCH_PARENT) {
				shadowWidth = mDefShadowWidth;
			} else {
				shadowWidth = params.width;
			}

			// arg3 - arg1 is the layout's own width, so the panel starts just off the right edge
			// and shows only once scrollX is positive.
			second.layout(arg3 - arg1, 0, arg3 - arg1 + shadowWidth,
					second.getMeasuredHeight());
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			// Applies the Scroller's current position each frame and requests another draw until
			// the animation reports done.
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (!mEnableSlide) {
			return false;
		}

		int action = event.getAction();
		if (null != mListener
				&& !mListener.OnLeftSliderLayoutInterceptTouch(event)) {
			return false;
		}

		// Once the layout owns the drag, further moves are taken at once without the slope test.
		if (action == MotionEvent.ACTION_MOVE
				&& mTouchState != TOUCH_STATE_REST) {
			return true;
		}

		final float x = event.getX();
		final float y = event.getY();

		switch (action) {
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			mTouchState = TOUCH_STATE_REST;
			break;
		case MotionEvent.ACTION_MOVE:
			// Measured from the down position, since mLastMotionX is not updated on moves here;
			// positive when the finger moves left. When closed only leftward drags count, when
			// open either direction does, and only past the touch slop.
			final int xDiff = (int) (mLastMotionX - x);
			if (!(xDiff > 0 || mIsOpen) || Math.abs(xDiff) <= mTouchSlop) {
				break;
			}
			// Slope of the drag so far: 40px left and 10px down gives 0.25, below 1, so the layout
			// takes the gesture.
			float k = Math.abs(mLastMotionY - y)
					/ Math.abs(mLastMotionX - x);
			if (k < 1) {
				mTouchState = TOUCH_STATE_SCROLLING;
			}

			break;
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = x;
			mLastMotionY = y;
			// A down during an animation claims the gesture, so the finger can catch the moving
			// content.
			mTouchState = mScroller.isFinished() ? TOUCH_STATE_REST
					: TOUCH_STATE_SCROLLING;
			break;
		}

		if (mTouchState == TOUCH_STATE_REST) {
			return false;
		}

		// response by self
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent arg0) {
		int xscroll = getScrollX();
		int etX = (int) arg0.getX();
		int etY = (int) arg0.getY();
		// Outside a drag, a touch must land on the main child; adding the scroll converts x to
		// content coordinates. Open at 950 on a 1080px screen, x 100 maps to 1050 and is kept,
		// while x 200 maps to 1150 and is refused.
		if (null != mMainChild && mTouchState != TOUCH_STATE_SCROLLING
				&& mIsTouchEventDone) {
			Rect bound = new Rect();
			mMainChild.getHitRect(bound);
			if (!bound.contains(etX + xscroll, etY)) {
				return false;
			}
		}

		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(arg0);

		final int mAction = arg0.getAction();
		final float x = arg0.getX();
		switch (mAction) {
		case MotionEvent.ACTION_DOWN: {
			// mWidth - xscroll is where the main child's right edge shows; a down to its right, on
			// the panel, neither stops the animation nor becomes the drag anchor.
			boolean bRight = arg0.getX() > mWidth - xscroll;
			if (!bRight) {
				if (!mScroller.isFinished()) {
					mScroller.abortAnimation();
				}

				mIsTouchEventDone = false;
				mLastMotionX = x;
			}

			break;
		}

		case MotionEvent.ACTION_MOVE:
			if (mEnableSlide && !(mLastMotionX >mWidth - xscroll)) {
				int deltaX = (int) (mLastMotionX - x);
				int newX = xscroll + deltaX;

				// Clamps the step to keep the scroll between 0 and the sliding width; when
				// clamped, the anchor moves only by the applied step, so the content moves back
				// only once the finger returns past where the limit was hit.
				if (newX < getMinScrollX()) {
					deltaX = getMinScrollX() - xscroll;
					mLastMotionX -= deltaX;
				} else if (newX > getMaxScrollX()) {
					deltaX = getMaxScrollX() - xscroll;
					mLastMotionX -= deltaX;
				} else {
					mLastMotionX = x;
				}

				if (deltaX != 0) {
					scrollBy(deltaX, 0);
				}
				// Saved so a measure pass during the drag keeps the current offset.
				mSaveScrollX = getScrollX();
			}
			break;

		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			if (mEnableSlide && !(mLastMotionX >mWidth - xscroll)) {
				final VelocityTracker velocityTracker = mVelocityTracker;
				// Velocity comes out in pixels per mVelocityUnits milliseconds, a span that grows
				// with density.
				velocityTracker.computeCurrentVelocity(mVelocityUnits);
				if (xscroll < 0) {
					setState(false);
					scrollByWithAnim(-xscroll);
				} else if (xscroll > 0) {
					// Negated so a leftward fling, which opens, is positive. Fast flings decide;
					// otherwise it opens only if more than half the sliding width is exposed, e.g.
					// 500 of 950.
					int velocityX = -(int) velocityTracker.getXVelocity();
					if (velocityX > mMinorVelocity) {
						setState(true);
						scrollByWithAnim(getMaxScrollX() - xscroll);
					} else if (velocityX < -mMinorVelocity) {
						setState(false);
						scrollByWithAnim(-xscroll);
					} else {
						if (xscroll > getMaxScrollX() / 2) {
							setState(true);
							scrollByWithAnim(getMaxScrollX() - xscroll);
						} else {
							setState(false);
							scrollByWithAnim(-xscroll);
						}
					}
				} else {
					// Already at offset 0: only the state is recorded, with no animation.
					setState(false);
				}

				if (mVelocityTracker != null) {
					mVelocityTracker.recycle();
					mVelocityTracker = null;
				}

				mTouchState = TOUCH_STATE_REST;
			}
			break;
		}
		// The detector's onDown returns true, so the down is reported consumed and the rest of the
		// gesture keeps arriving; taps reach onSingleTapUp.
		return mGestureDetector.onTouchEvent(arg0);
	}

	/**
	 * Animates by the given offset from the current scroll over 500 ms, carried out by
	 * computeScroll after invalidate. Positive, opening moves also send message 509 to the handler
	 * when one is set.
	 */
	void scrollByWithAnim(int wScrollBy) {
		if (wScrollBy == 0) {
			return;
		}

		if (wScrollBy > 0 && null != mHandler) {
			Message message = new Message();
			message.what = 509;
			if (null != mHandler) {
				mHandler.sendMessage(message);
			} else {
				return;
			}
		}
		int distance = 0;
		int animationTime = 500;
		Log.d(TAG, "scrollByWithAnim" + ":" + "x:" + this.getScrollX() + "Y:"
				+ Math.abs(wScrollBy));
		mScroller.startScroll(getScrollX(), 0, wScrollBy, distance,
				Math.abs(animationTime));
		invalidate();
	}

	private int getMaxScrollX() {
		return mSlidingWidth;
	}

	private int getMinScrollX() {
		return 0;
	}

	@Override
	public boolean onDown(MotionEvent arg0) {
		return true;
	}

	@Override
	public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2,
			float arg3) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent arg0) {

	}

	@Override
	public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
			float arg3) {

		return false;
	}

	public int getRightPadding(){
		return rightPadding;
	}
	@Override
	public void onShowPress(MotionEvent arg0) {

	}
/**
 * 打开右侧边栏
 */
	public void open() {
		Log.d(TAG,"scroll by width:"+(getMinScrollX() - getScrollX()));
		if (mEnableSlide) {
			Log.d(TAG,"scroll by width:"+(getMinScrollX() - getScrollX()));
			setState(true);
			scrollByWithAnim(getMaxScrollX() - getScrollX());
		}
	}
/**
 * 关闭右侧边栏
 */
	public void close() {
		if (mEnableSlide) {
			setState(false);
			scrollByWithAnim(getScrollX() * -1);
		}
	}

	public boolean isOpen() {
		return mIsOpen;
	}

	/**
	 * Always stores the state and its resting offset, but notifies the listener only on a real
	 * change; also enables the hit filter in onTouchEvent.
	 */
	private void setState(boolean bOpen) {
		boolean bChanged = false;

		if (mIsOpen && !bOpen) {
			bChanged = true;
		} else if (!mIsOpen && bOpen) {
			bChanged = true;
		}

		mIsOpen = bOpen;

		if (mIsOpen) {
			mSaveScrollX = getMaxScrollX();
		} else {
			mSaveScrollX = 0;
		}

		if (bChanged && null != mListener) {
			mListener.OnLeftSliderLayoutStateChanged(bOpen);
		}

		mIsTouchEventDone = true;
	}

	/**
	 * 是否可滑动
	 * @param bEnableLeft
	 */
	public void enableSlide(boolean bEnableLeft) {
		// While false, nothing is intercepted, drags and releases leave the scroll alone, and open
		// and close do nothing.
		mEnableSlide = bEnableLeft;
	}


	/**
	 * 设置监听
	 * @param listener
	 */
	public void setOnLeftSliderLayoutListener(
			OnLeftSliderLayoutStateListener listener) {
		mListener = listener;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent arg0) {
		// mLastMotionX holds the down x in view coordinates; when open, x up to rightPadding is
		// the visible strip of the main child, so tapping it closes the panel.
		if(mIsOpen&&mLastMotionX<=rightPadding){
			close();
		}
		return true;
	}

	
	public Handler getmHandler() {
		return mHandler;
	}

	/**
	 * Receives the message sent as an opening animation starts; with null, none is sent.
	 */
	public void setmHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}

}

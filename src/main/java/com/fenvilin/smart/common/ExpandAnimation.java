package com.fenvilin.smart.common;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Folds a shown view away (its height shrinks to 0, then it is GONE) or unfolds a hidden one
 * (VISIBLE, its height grows from 0), whichever it is when the animation is made. Nothing
 * changes until the animation runs, so one that is made but never started has no effect.
 */
public class ExpandAnimation extends Animation {

	private View mAnimatedView;
	private ViewGroup.LayoutParams mViewLayoutParams;
	// 动画前的高度设置，动画结束后还原
	private int mOriginalHeight;
	private int mHeightStart, mHeightEnd;
	private boolean mIsVisibleAfter = false;
	private boolean mStarted = false;
	private boolean mWasEndedAlready = false;

	public ExpandAnimation(View view, int duration) {
		setDuration(duration);
		mAnimatedView = view;
		mViewLayoutParams = view.getLayoutParams();
		mOriginalHeight = mViewLayoutParams.height;
		mIsVisibleAfter = (view.getVisibility() == View.VISIBLE);
	}

	/**
	 * True when the view is shown now, so this animation folds it away.
	 */
	public boolean getIsVisibleAfter() {
		return mIsVisibleAfter;
	}

	/**
	 * Runs at the first frame, so a second ExpandAnimation made for the same view before then
	 * still sees the view as it was. A hidden view with an animation is drawn all the same, so
	 * the first frame comes.
	 */
	private void prepare() {
		if (mStarted) {
			return;
		}
		mStarted = true;
		if (mIsVisibleAfter) {
			mHeightStart = mAnimatedView.getHeight();
			mHeightEnd = 0;
		} else {
			View parent = (View) mAnimatedView.getParent();
			int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
			mAnimatedView.measure(width > 0 ? View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
					: View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			mHeightStart = 0;
			mHeightEnd = mAnimatedView.getMeasuredHeight();
			mViewLayoutParams.height = 0;
			mAnimatedView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);
		prepare();
		if (interpolatedTime < 1.0f) {
			mViewLayoutParams.height = mHeightStart + (int) ((mHeightEnd - mHeightStart) * interpolatedTime);
			mAnimatedView.requestLayout();
		} else if (!mWasEndedAlready) {
			mViewLayoutParams.height = mOriginalHeight;
			if (mIsVisibleAfter) {
				mAnimatedView.setVisibility(View.GONE);
			}
			mAnimatedView.requestLayout();
			mWasEndedAlready = true;
		}
	}
}

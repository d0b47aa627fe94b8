/*
 * Stand-in for outside code that can't be had: GestureImageView of the com.polites.android
 * package, an ImageView that shows one picture centred, zooms it (pinch, or reLayoutAndDraw) and
 * turns it by the angle given. Written from its only caller, imageloader/ImagePagerActivity, with
 * only the members it calls.
 */
package com.polites.android;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * A single tap runs the view's OnClickListener, a double tap goes to the listener's
 * onDoubleClick, a pinch zooms and a drag moves a picture larger than the view; when a touch that
 * zoomed or moved the picture ends, the listener's onCompleteTouch gets the view's position, the
 * touch point, the picture's left and top in the view, its width and height as turned, and the
 * scale. While a zoomed picture can still move sideways, the view keeps the drag from its pager.
 */
public class GestureImageView extends ImageView {

	// The zoom range of the viewer's zoom steps, 0.2 to 5.0.
	private static final float MIN_SCALE = 0.2f;
	private static final float MAX_SCALE = 5.0f;

	private float beginScale = 1.0f;
	private float scale = 1.0f;
	private int rotate = 0;
	// Offset of the picture's centre from the view's centre.
	private float panX = 0;
	private float panY = 0;
	private boolean hasLoadImage = false;
	private ImageViewCompleteTouchListener completeTouchListener;
	private int position;
	private GestureDetector gestureDetector;
	private ScaleGestureDetector scaleDetector;
	private boolean touchMoved;

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				performClick();
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (completeTouchListener != null) {
					completeTouchListener.onDoubleClick();
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				panX -= distanceX;
				panY -= distanceY;
				touchMoved = true;
				applyMatrix();
				return true;
			}
		});
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
				touchMoved = true;
				applyMatrix();
				return true;
			}
		});
	}

	public float getBeginScale() {
		return beginScale;
	}

	public void setBeginScacle(float beginScale) {
		this.beginScale = beginScale;
	}

	public float getScale() {
		return scale;
	}

	public boolean hasLoadImage() {
		return hasLoadImage;
	}

	public void setHasLoadImage(boolean hasLoadImage) {
		this.hasLoadImage = hasLoadImage;
	}

	public void setImageViewCompleteTouchListener(ImageViewCompleteTouchListener listener, int position) {
		this.completeTouchListener = listener;
		this.position = position;
	}

	/**
	 * Shows the picture centred again at this scale, turned by rotate degrees.
	 */
	public void reLayoutAndDraw(float scale, int rotate) {
		this.scale = scale;
		this.rotate = rotate;
		panX = 0;
		panY = 0;
		applyMatrix();
	}

	private float shownWidth() {
		Drawable d = getDrawable();
		if (d == null) {
			return 0;
		}
		return (rotate % 180 == 0 ? d.getIntrinsicWidth() : d.getIntrinsicHeight()) * scale;
	}

	private float shownHeight() {
		Drawable d = getDrawable();
		if (d == null) {
			return 0;
		}
		return (rotate % 180 == 0 ? d.getIntrinsicHeight() : d.getIntrinsicWidth()) * scale;
	}

	private void applyMatrix() {
		Drawable d = getDrawable();
		if (d == null || getWidth() == 0) {
			return;
		}
		// A picture can move only as far as its edges reach past the view's.
		float maxPanX = Math.max(0, (shownWidth() - getWidth()) / 2);
		float maxPanY = Math.max(0, (shownHeight() - getHeight()) / 2);
		panX = Math.max(-maxPanX, Math.min(maxPanX, panX));
		panY = Math.max(-maxPanY, Math.min(maxPanY, panY));
		Matrix matrix = new Matrix();
		matrix.postTranslate(-d.getIntrinsicWidth() / 2f, -d.getIntrinsicHeight() / 2f);
		matrix.postRotate(rotate);
		matrix.postScale(scale, scale);
		matrix.postTranslate(getWidth() / 2f + panX, getHeight() / 2f + panY);
		setImageMatrix(matrix);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		applyMatrix();
	}

	@Override
	public boolean canScrollHorizontally(int direction) {
		float maxPanX = Math.max(0, (shownWidth() - getWidth()) / 2);
		return direction > 0 ? panX > -maxPanX : panX < maxPanX;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			touchMoved = false;
		}
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		if (event.getActionMasked() == MotionEvent.ACTION_UP && touchMoved && completeTouchListener != null
				&& getDrawable() != null) {
			float left = getWidth() / 2f + panX - shownWidth() / 2;
			float top = getHeight() / 2f + panY - shownHeight() / 2;
			completeTouchListener.onCompleteTouch(position, event.getX(), event.getY(), left, top,
					shownWidth() / scale, shownHeight() / scale, scale);
		}
		return true;
	}
}

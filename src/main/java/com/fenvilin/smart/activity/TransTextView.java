/*
 * Draws one line of text with a single Paint, shrinking the font until it fits the padded width
 * and height. The constructor reads color, size, text, alignment and bold from styled attributes.
 * It then posts a runnable that replaces WRAP_CONTENT layout sizes with sizes measured from the
 * paint. Each onDraw starts again from originalTextSize, lowers it in 0.2 steps to fit, centres
 * the baseline vertically and places the text horizontally according to isLocation.
 * setText(String) recomputes the wrap-content sizes and redraws.
 */
package com.fenvilin.smart.activity;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class TransTextView extends View {
	private Paint mPaint;
	private String mStr = "";
	float controlWidth;
	float controlHeight;
	float textWidth;
	float textHeight;
	float originalTextSize;
	float textSize;
	float ascentDis;
	private String isLocation;
	private String isBold;

	public TransTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initTestView();
		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.TextAppearance);
		// Attributes are read by index: 16 is the color (default opaque white), 20 the size
		// (default 22), 14 the text, 13 the alignment and 12 the bold flag.
		int color = ta.getColor(16,
				0xFFFFFFFF);
		setTextColor(color);
		textSize = ta.getDimension(20, 22 * 1.0f);
		// originalTextSize is the base size that onDraw goes back to before every fit.
		originalTextSize = textSize * 1;
		setTextSize(textSize = originalTextSize);
		final String contain = "contain";
		String value = ta.getString(14);
		// The value "contain" is replaced with a fixed parenthesised placeholder. Any other
		// non-empty value is used as the text, and null or empty gives an empty string.
		if (value != null && !value.equals("") && value.equals(contain)) {
			mStr = "(        )";
		} else if (value != null && !value.equals("")) {
			mStr = value;
		} else {
			mStr = "";
		}
		final String center = "center";
		isLocation = ta.getString(13);
		if (isLocation == null || isLocation.equals("")) {
			isLocation = center;
		}
		String bold = "bold";
		isBold = ta.getString(12);
		if (isBold != null && isBold.equals(bold)) {
			mPaint.setFakeBoldText(true);
		}
		int width = 0;
		// Example: a measured width of 40.3 gives ceil 41 plus 2, which is 43, plus the left and
		// right padding. The extra 2 px and the padding match what onDraw takes off the width.
		if (!mStr.isEmpty() && mStr != null) {
			float w = mPaint.measureText(mStr);
			width = (int) Math.ceil(w);
			width += 2 + getPaddingLeft() + getPaddingRight();
		}
		final int w = width;
		int p = getPaddingBottom() + getPaddingTop();
		// The height is the font's descent minus ascent plus vertical padding. It is computed even
		// when the text is empty.
		final int h = (int) Math.ceil(mPaint.descent() - mPaint.ascent())
				+ p;
		// This runs later through post, once the parent has assigned layout params, which the
		// runnable reads and changes.
		post(new Runnable() {

			@Override
			public void run() {

				ViewGroup.LayoutParams layoutParams = getLayoutParams();
				if (layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT
						|| layoutParams.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
					// 当高度设置为WRAP_CONTENT时修改成自适应后的高度
					if (layoutParams.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
						// An empty text measures 0, so the width stays WRAP_CONTENT.
						if (w > 0) {
							layoutParams.width = w;
						}
					}
					if (layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
						layoutParams.height = h;
					}
					setLayoutParams(layoutParams);
				}
			}
		});
		ta.recycle();

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Nothing is drawn when there is no text or before the view has been given a width.
		if (mStr == null || mStr.isEmpty() || getWidth() <= 0) {
			return;
		}
		// Going back to the base size on each draw stops a shrink made for an earlier, narrower
		// layout from sticking.
		mPaint.setTextSize(originalTextSize);
		textSize = originalTextSize;
		textWidth = mPaint.measureText(mStr);
		textHeight = mPaint.descent() - mPaint.ascent();
		ascentDis = mPaint.ascent();

		controlWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		controlHeight = getHeight() - getPaddingBottom() - getPaddingTop();
		// The 2 px removed here match the 2 px added to the wrap-content width.
		controlWidth = controlWidth - 2;
		if (textWidth > controlWidth) {
			// Both refits change the shared mPaint, so each one runs under the view's lock.
			synchronized (this) {
				textSize = refitTextWidth(mStr, originalTextSize, controlWidth,
						mPaint);
				mPaint.setTextSize(textSize);
			}
		}
		if (textHeight > controlHeight) {
			synchronized (this) {
				textSize = refitTextHeight(mStr, textSize, controlHeight,
						mPaint);
				mPaint.setTextSize(textSize);
			}
		}
		textWidth = mPaint.measureText(mStr);
		textHeight = mPaint.descent() - mPaint.ascent();
		canvas.save();
		canvas.translate(getPaddingLeft(), getPaddingTop());
		if ("left|center_vertical".equals(isLocation)) {
			// The baseline is controlHeight - (controlHeight - textHeight) / 2 - descent. For
			// example, a height of 30, a text height of 20 and a descent of 5 give 30 - 5 - 5 =
			// 20.
			canvas.drawText(mStr, 0, controlHeight
					- (controlHeight - textHeight) / 2 - mPaint.descent(),
					mPaint);
		} else if ("right|center_vertical".equals(isLocation)) {
			canvas.drawText(mStr, controlWidth - textWidth, controlHeight
					- (controlHeight - textHeight) / 2 - mPaint.descent(),
					mPaint);
		} else if ("left".equals(isLocation)) {
			// "left" and "right" sit 2 px in from the edge, while the "|center_vertical" forms sit
			// flush. Any value not recognised is centred.
			canvas.drawText(mStr, 2, controlHeight
					- (controlHeight - textHeight) / 2 - mPaint.descent(),
					mPaint);
		} else if ("right".equals(isLocation)) {
			canvas.drawText(mStr, controlWidth - textWidth - 2, controlHeight
					- (controlHeight - textHeight) / 2 - mPaint.descent(),
					mPaint);
		} else {
			canvas.drawText(mStr, (controlWidth - textWidth) / 2, controlHeight
					- (controlHeight - textHeight) / 2 - mPaint.descent(),
					mPaint);
		}
		canvas.restore();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Spec sizes are used whatever the mode. The explicit pixel sizes written by the
		// constructor and setText are what make WRAP_CONTENT fit the text.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);

		setMeasuredDimension(width, height);
	}

	private float refitTextWidth(String text, float textSize, float contentWidth, Paint paint) {
		paint.setTextSize(textSize);
		// Lowers the size by 0.2 until the measured width fits, with a floor of 1.0. For example,
		// starting at 14 with text that first fits at 12.6 returns after 7 steps.
		while (textSize > 0.7 && paint.measureText(text) > contentWidth) {
			textSize -= 0.2;
			if (textSize <= 1.0f)
				return 1.0f;
			paint.setTextSize(textSize);
		}
		return textSize;
	}

	private float refitTextHeight(String text, float textSize, float contentHeight, Paint paint) {
		paint.setTextSize(textSize);
		// Uses the same stepping as the width fit, but tests the line height (descent minus
		// ascent) instead of the text width.
		while (textSize > 0.7
				&& (paint.descent() - paint.ascent()) > contentHeight) {
			textSize -= 0.2;
			if (textSize <= 1.0f)
				return 1.0f;
			paint.setTextSize(textSize);
		}
		return textSize;
	}

	@Override
	public void invalidate() {

		super.invalidate();
	}

	public void setPaddings(float l, float t) {
		// Right and bottom padding are set to 0, and the fractional parts are dropped.
		setPadding((int) l, (int) t, 0, 0);
	}

	public void setTextColor(int color) {
		mPaint.setColor(color);
	}

	public void setText(String str) {
		// Null is ignored, and setting the same text does nothing.
		if (str != null && !mStr.equals(str)) {
			mStr = str;
			ViewGroup.LayoutParams layoutParams = getLayoutParams();
			if (layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT
					|| layoutParams.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
				// 当高度设置为WRAP_CONTENT时修改成自适应后的高度
				if (layoutParams.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
					// The width uses the paint's current size, which may still be the shrunk size
					// from the last draw.
					layoutParams.width = (int) Math.ceil(mPaint.measureText(mStr)) + 2
							+ getPaddingLeft() + getPaddingRight();
				}
				if (layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
					String str1 = "9我g";
					mPaint.measureText(str1);
					int p = getPaddingBottom() + getPaddingTop();
					layoutParams.height = (int) Math.ceil(mPaint.descent()
							- mPaint.ascent())
							+ p;
				}
				setLayoutParams(layoutParams);
			}
			invalidate();
		}
	}

	public void setLocation(String str) {
		if (str == null) {
			return;
		}
		isLocation = str;
	}

	public String getText() {
		return mStr;
	}

	public void setTextSize(float textSize) {
		// A size of 0 or less is still given to the paint but is not kept as the base size.
		if (textSize > 0) {
			originalTextSize = textSize;
		}
		mPaint.setTextSize(textSize);
	}

	public void setFakeBoldText(boolean isBold) {
		if (isBold) {
			mPaint.setFakeBoldText(true);
		} else {
			mPaint.setFakeBoldText(false);
		}
	}

	public void setLeft(String isLeft) {
		this.isLocation = isLeft;
	}

	private void initTestView() {
		isLocation = "center";
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(Color.WHITE);
	}

	public void setWidth(int width, int height) {
		ViewGroup.LayoutParams lp = getLayoutParams();
		// Values of 0 or less keep the current dimension. The params are replaced by new
		// LinearLayout.LayoutParams that carry only width and height.
		int newWidth = width <= 0 ? lp.width : width;
		int newHeight = height <= 0 ? lp.height : height;
		LinearLayout.LayoutParams layoutParams = null;
		layoutParams = new LinearLayout.LayoutParams(newWidth, newHeight);
		setLayoutParams(layoutParams);
	}

	public float getTextSize() {
		// Returns the paint's current size, which after onDraw may be the fitted size rather than
		// originalTextSize.
		return mPaint.getTextSize();
	}

	public void setText(int str) {
		// Unlike setText(String), this neither resizes the view nor calls invalidate. The new text
		// only shows on the next draw.
		mStr = Integer.toString(str);
	}


}

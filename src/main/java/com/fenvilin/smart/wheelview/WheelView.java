/*
 * Keeps one index, currentItem, into a NumericWheelAdapter and a pixel offset, scrollOffset, for a
 * drag in progress. onTouchEvent turns drags and taps into row steps through turnBy, which wraps
 * or clamps the index via itemIndex and updates the top view. onDraw paints the rows around
 * currentItem, shifted by scrollOffset. setAdapter must come before setCurrentItem or
 * getStringCurrentItem, because both read the adapter.
 */
package com.fenvilin.smart.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvilin.smart.activity.HealthyAddSleepItem;

/**
 * Vertical number wheel: five rows with the current item in the middle. Dragging turns it one
 * row per row height, a tap on an outer row turns that row to the middle. The top view shows the
 * current item's text, the bottom view is shown only while the wheel is being turned, and the
 * handler (if any) gets HealthyAddSleepItem.SECOND_DAY each time the wheel comes to rest.
 */
public class WheelView extends View {

	/**
	 * The measured height holds this many rows, but onDraw paints seven (i from -3 to 3), so a row
	 * sliding in during a drag is already drawn.
	 */
	private static final int VISIBLE_ITEMS = 5;

	private NumericWheelAdapter adapter;
	private boolean cyclic = false;
	private int currentItem = 0;
	private TextView topView;
	private ImageView bottomView;
	private Handler mHandler;

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int itemHeight;
	/**
	 * Most finger travel, in pixels, at which a release still counts as a tap.
	 */
	private int touchSlop;
	// 拖动中当前项偏离中间行的距离
	private float scrollOffset = 0;
	private float lastY;
	private float downY;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()));
		paint.setTextAlign(Paint.Align.CENTER);
		itemHeight = (int) (paint.getTextSize() * 2);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setAdapter(NumericWheelAdapter adapter) {
		this.adapter = adapter;
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	/**
	 * A non-cyclic wheel ignores an out-of-range index but still redraws. A cyclic one wraps it,
	 * so 25 on a wheel of 24 items selects 1.
	 */
	public void setCurrentItem(int index) {
		index = itemIndex(index);
		if (index != -1) {
			currentItem = index;
			if (topView != null) {
				topView.setText(getStringCurrentItem());
			}
		}
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public String getStringCurrentItem() {
		return adapter.getItem(currentItem);
	}

	public void setTopView(TextView topView) {
		this.topView = topView;
	}

	public void setBottomView(ImageView bottomView) {
		this.bottomView = bottomView;
		bottomView.setVisibility(View.INVISIBLE);
	}

	public void setmHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}

	/**
	 * Wraps the index round a cyclic wheel and holds it at the ends of a non-cyclic one; -1 when
	 * it falls outside a non-cyclic wheel.
	 */
	private int itemIndex(int index) {
		int count = adapter.getItemsCount();
		if (cyclic) {
			// Java's % keeps the sign of the dividend, so adding count makes the result
			// non-negative: with 24 items, -1 gives ((-1 % 24) + 24) % 24 = 23.
			return ((index % count) + count) % count;
		}
		return (index < 0 || index >= count) ? -1 : index;
	}

	private void turnBy(int rows) {
		int index = itemIndex(currentItem + rows);
		// A step past a non-cyclic end stops at that end, so from item 1 turnBy(-3) lands on 0.
		// turnBy doesn't redraw; its callers invalidate afterwards.
		if (index == -1) {
			index = rows < 0 ? 0 : adapter.getItemsCount() - 1;
		}
		if (index != currentItem) {
			currentItem = index;
			if (topView != null) {
				topView.setText(getStringCurrentItem());
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = (int) (paint.measureText("0000") + getPaddingLeft() + getPaddingRight());
		int height = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (adapter == null) {
			return;
		}
		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f;
		// ascent is negative, so this is the shift from the baseline to the middle of the glyphs;
		// subtracting it centres each text on its row.
		float textOffset = (paint.descent() + paint.ascent()) / 2;
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = itemIndex(currentItem + i);
			if (index == -1) {
				continue;
			}
			paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
			canvas.drawText(adapter.getItem(index), centerX, centerY + i * itemHeight + scrollOffset - textOffset, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			getParent().requestDisallowInterceptTouchEvent(true);
			downY = lastY = event.getY();
			if (bottomView != null) {
				bottomView.setVisibility(View.VISIBLE);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// The drag accumulates here. With itemHeight 72, an offset of 100 turns one row back
			// and leaves 28, so the offset stays within half a row, and a fast move can turn
			// several rows.
			scrollOffset += event.getY() - lastY;
			lastY = event.getY();
			// 下拉一行显示前一项，上拉一行显示后一项
			while (scrollOffset > itemHeight / 2f) {
				turnBy(-1);
				scrollOffset -= itemHeight;
			}
			while (scrollOffset < -itemHeight / 2f) {
				turnBy(1);
				scrollOffset += itemHeight;
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// With height 360 and itemHeight 72, a tap at y 330 turns round(150 / 72) = 2 rows
			// forward. A cancelled gesture never counts as a tap.
			if (event.getAction() == MotionEvent.ACTION_UP && Math.abs(event.getY() - downY) < touchSlop) {
				turnBy(Math.round((event.getY() - getHeight() / 2f) / itemHeight));
			}
			scrollOffset = 0;
			invalidate();
			if (bottomView != null) {
				bottomView.setVisibility(View.INVISIBLE);
			}
			if (mHandler != null) {
				// Sent on every release or cancel, even when the item stayed the same.
				mHandler.sendEmptyMessage(HealthyAddSleepItem.SECOND_DAY);
			}
			break;
		}
		return true;
	}
}

/*
 * Touch drives two pieces of shared state, currentItem and the pixel scrollOffset, and onDraw
 * paints the rows from both of them. A drag adds finger movement to scrollOffset and turns each
 * whole row height of it into a step of currentItem. Releasing the finger rounds what is left to
 * the nearest row. Every change of the item goes through setCurrentItem, which clamps it and
 * notifies the listeners.
 */
package com.yixia.videoeditor.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker showing visibleItems rows of its adapter around the current item, which sits
 * in the middle row. Dragging moves the current item one row per row height; listeners hear every
 * change of the current item.
 */
public class WheelView extends View {
	private ArrayWheelAdapter<?> adapter;
	private int currentItem;
	/**
	 * The count of rows shown. It sets the measured height, and onDraw paints one extra row on
	 * each side of them.
	 */
	private int visibleItems = 5;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();
	/**
	 * Fixed at construction as twice the 18sp text size; at a scaledDensity of 2 the text is 36px
	 * and each row is 72px.
	 */
	private final int itemHeight;
	private float lastY;
	/**
	 * Drag distance in pixels not yet turned into item steps; a positive value means the finger
	 * moved down, which brings earlier items into view.
	 */
	private float scrollOffset;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float textSize = 18 * context.getResources().getDisplayMetrics().scaledDensity;
		textPaint.setTextSize(textSize);
		textPaint.setTextAlign(Paint.Align.CENTER);
		linePaint.setColor(0xFF999999);
		itemHeight = (int) (textSize * 2);
	}

	public void setAdapter(ArrayWheelAdapter<?> adapter) {
		this.adapter = adapter;
		scrollOffset = 0;
		// An empty adapter also lands here; setCurrentItem(-1) is then clamped to 0.
		if (currentItem >= getItemsCount())
			setCurrentItem(getItemsCount() - 1);
		requestLayout();
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	/**
	 * Moves to index, kept within the adapter's items, and tells the listeners when it changed.
	 */
	public void setCurrentItem(int index) {
		// With no items, min gives -1 and max lifts it to 0, so currentItem stays 0.
		index = Math.max(0, Math.min(index, getItemsCount() - 1));
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			// Iterates over a copy so that a listener can add listeners during its callback
			// without a ConcurrentModificationException.
			for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners))
				listener.onChanged(this, old, index);
		}
		// Redraws even when the index is unchanged, because callers such as the touch handler may
		// have changed scrollOffset.
		invalidate();
	}

	private int getItemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		// Measures every item's text on each measure pass, so the width fits the widest item.
		for (int i = 0; i < getItemsCount(); i++) {
			String item = adapter.getItem(i);
			if (item != null)
				width = Math.max(width, (int) textPaint.measureText(item));
		}
		// One row height is added as spare room beside the widest text.
		width += getPaddingLeft() + getPaddingRight() + itemHeight;
		// With 5 visible rows of 72px the height is 360px plus the vertical padding.
		int height = visibleItems * itemHeight + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centerY = getHeight() / 2f;
		float centerX = getWidth() / 2f;
		// ascent is negative and descent positive, so this lowers the baseline until the glyphs
		// are centred on the row's y.
		float textOffset = -(textPaint.descent() + textPaint.ascent()) / 2;
		// For 5 visible rows, half is 3, and i runs from -3 to 3 (seven rows); the outer ones
		// slide into view while dragging.
		int half = visibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			String item = index >= 0 && index < getItemsCount() ? adapter.getItem(index) : null;
			if (item == null)
				continue;
			textPaint.setColor(i == 0 ? 0xFF000000 : 0xFF888888);
			canvas.drawText(item, centerX, centerY + i * itemHeight + scrollOffset + textOffset, textPaint);
		}
		// The two lines frame the middle row, one row height tall around the centre.
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With no items the touch is not consumed, so parents receive it.
		if (getItemsCount() == 0)
			return false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			// Keeps a scrolling parent from taking over the vertical drag.
			if (getParent() != null)
				getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		case MotionEvent.ACTION_MOVE:
			scrollOffset += event.getY() - lastY;
			lastY = event.getY();
			// With rows of 72px, an offset of 150 gives 2 steps; the target is currentItem - 2,
			// and the offset drops by 144 to 6.
			int steps = (int) (scrollOffset / itemHeight);
			if (steps != 0) {
				int target = Math.max(0, Math.min(currentItem - steps, getItemsCount() - 1));
				// Uses the clamped target, so at the first item only the steps actually taken are
				// removed; from item 1 an offset of 150 becomes 78.
				scrollOffset -= (currentItem - target) * itemHeight;
				setCurrentItem(target);
			}
			// At either end the leftover pull is capped at half a row; the 78 above becomes 36.
			if (currentItem == 0 && scrollOffset > 0 || currentItem == getItemsCount() - 1 && scrollOffset < 0)
				scrollOffset = Math.max(-itemHeight / 2f, Math.min(scrollOffset, itemHeight / 2f));
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// On release, an offset of 40 with 72px rows rounds to 1 and moves to the previous
			// item, while 30 rounds to 0 and stays; setCurrentItem clamps the result.
			int target = currentItem - Math.round(scrollOffset / itemHeight);
			scrollOffset = 0;
			setCurrentItem(target);
			return true;
		}
		return super.onTouchEvent(event);
	}
}

/*
 * Lays its children out left to right, wrapping to a new row when the remaining width runs out,
 * and lets the user drag vertically when the rows are taller than the view. onMeasure takes the
 * parent's spec sizes as its own size and measures every child. onLayout places the children and
 * stores the content height, row count and scroll limit in fields. When the content overflows, it
 * also scrolls to the bottom. onTouchEvent reads those fields to decide whether a drag may scroll
 * and how far.
 */
package com.yixia.videoeditor.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 自动换行的ViewGroup
 *
 */
public class AutoWrapLayout extends ViewGroup {
	private static final String TAG = "lemonbox";

	private Scroller mScroller;  
	private GestureDetector mGestureDetector;
	/**
	 * Y of the last touch point that was applied as a scroll; it is updated on ACTION_DOWN and
	 * only on accepted moves.
	 */
	private int mDownY = 0;
	private int mDistanceY = 0;
	private int mContentHeight = 0;
	private int mViewGroupHeight = 0;
	private int mRow = 0; 	// how many rows
	private int maxScrollRange = 0;
	/**
	 * Scroll offset tracked by hand in step with scrollTo and scrollBy, so drags can be clamped
	 * without reading getScrollY.
	 */
	private int mCurScrollY = 0;
	
	int MARGIN_TOP = 5;
	int MARGIN_LEFT = 5;
	int MARGIN_RIGHT = 5;
	int MARGIN_BOTTOM = 5;

	private Context mContext;
	private static final int VIEW_MARGIN = 2; // 子View 之间的间隔
	
	private boolean isHeightThanViewGroupOnce = false;
	
	public AutoWrapLayout(Context context) {
		super(context);
		mContext = context;
		init();
	}

	
	public AutoWrapLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}
	
	private void init(){
		mScroller = new Scroller(mContext);
	}
	
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int childCount = this.getChildCount();
		int specSize_Widht = MeasureSpec.getSize(widthMeasureSpec);
		int specSize_Heigth = MeasureSpec.getSize(heightMeasureSpec);

		this.setMeasuredDimension(specSize_Widht, specSize_Heigth);
		for (int i = 0; i < childCount; i++) {
			View child = this.getChildAt(i);
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int layoutWidth = r - l - MARGIN_RIGHT;
		int layoutHeight = b - t;
		mViewGroupHeight = layoutHeight;

		// Every row starts with the width between MARGIN_LEFT and MARGIN_RIGHT. Each child's width
		// and the gap after it are subtracted from the remainder.
		int widthCount = layoutWidth - MARGIN_LEFT;
		int rowHeight = 0; // tallest child in the current row
		int x = 0 + MARGIN_TOP;
		int y = 0 + MARGIN_LEFT;
		int row = 0; // 初始行数
		boolean isNullLine = true; // 初始状态每行都是空行

		int childCount = getChildCount();
		int childWidth = 0;
		int childHeight = 0;
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			childWidth = child.getMeasuredWidth(); // 获取子View的宽度
			childHeight = child.getMeasuredHeight();
			// Wrap example: with r - l = 200, widthCount starts at 190. Children of width 100 and
			// 80 fit, leaving 190 - 105 - 85 = 0, so a third child of width 50 starts a new row.
			if (childWidth > widthCount) { // 该行剩余宽度不足以存放该控件

				// A child wider than a whole row gets a row of its own, so the loop always
				// advances instead of wrapping forever.
				if (isNullLine) { // 如果是个空行,放置这个超大的控件
					child.layout(x, y, x + childWidth, y + childHeight);
					row++; // 自增1

					widthCount = layoutWidth - MARGIN_LEFT; // 重置宽度总数,开始新的一行
					x = 0 + MARGIN_LEFT;
					y = y + childHeight + MARGIN_BOTTOM;
					isNullLine = true; // 重置状态,开始新的一行
				} else { // 非空行
					row++; // 自增1
					x = 0 + MARGIN_LEFT;
					y = y + rowHeight + MARGIN_BOTTOM;
					child.layout(x, y, x + childWidth, y + childHeight); // 在新的一行放置这个控件
					// The new row already holds this child, so its width and gap come off the
					// fresh remainder at once.
					widthCount = layoutWidth - MARGIN_LEFT - childWidth - MARGIN_RIGHT; // 重置宽度总数,开始新的一行
					rowHeight = childHeight;
					isNullLine = false;
					x = x + childWidth + MARGIN_RIGHT; // 更新x坐标
				}
			} else {
				child.layout(x, y, x + childWidth, y + childHeight);
				x = x + childWidth + MARGIN_RIGHT; // 更新x坐标
				widthCount = widthCount - childWidth - MARGIN_RIGHT; // 根据子View的宽度更新宽度余量
				rowHeight = Math.max(rowHeight, childHeight);
				isNullLine = false;
			}
		}
		// Content height is the bottom of the last row. Example: three rows of 40 give
		// 3*40 + 5*2 + 5 = 135.
		mContentHeight = y + rowHeight;
		mRow = row;
		// Negative when the content fits; onTouchEvent only uses it once the content is at least
		// as tall as the view.
		maxScrollRange = mContentHeight - mViewGroupHeight ;
		
		// Each instance has its own flag. Scroll is reset to the top only once
		// after content shrinks below the view height.
		if(mContentHeight < mViewGroupHeight){
			if(isHeightThanViewGroupOnce){
				isHeightThanViewGroupOnce = false;
				mCurScrollY = 0;
				this.scrollTo(0, 0);
			}
		} else {
			// Every layout pass with overflowing content jumps to the bottom, and that discards
			// any offset the user had dragged to.
			isHeightThanViewGroupOnce = true;
			int scrollY = mContentHeight - mViewGroupHeight ;
			this.scrollTo(0, scrollY+MARGIN_BOTTOM);
			mCurScrollY = scrollY + MARGIN_BOTTOM;
			Log.d(TAG, "mContentHeight="+mContentHeight+" ViewGroupHeight="+(b-t)+" row="+row);
		}

	}

	@Override
	public void computeScroll() {
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);	
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		return super.drawChild(canvas, child, drawingTime);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean isConsumed = false ;
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			// Returning true for DOWN is what makes the framework send the following MOVE events
			// to this view.
			mDownY = (int)event.getY();
			Log.d(TAG, "ACTION_DOWN="+mScroller.getCurrX());
			isConsumed = true;
			break;
		case MotionEvent.ACTION_UP:
			break;
		case MotionEvent.ACTION_MOVE:
			
			if(mContentHeight >= mViewGroupHeight){
				// A positive distance means the finger moved up, which scrolls the content toward
				// its end.
				mDistanceY = (int) (mDownY - event.getY());
				// Allowed range is 0 to maxScrollRange + 2*MARGIN_BOTTOM. Example: with
				// mCurScrollY 50 and range 100 the limit is 110, so a move of 70 is rejected.
				// mDownY then stays put, and later moves are measured from the last accepted
				// point.
				if ((mDistanceY + mCurScrollY) >= 0
						&& (mDistanceY + mCurScrollY) <= (maxScrollRange + MARGIN_BOTTOM * 2)) {
					this.scrollBy(0, mDistanceY);
					mCurScrollY += mDistanceY;
					mDownY = (int) event.getY();
				}
			}
			break;
		default:
			break;
		}		
		return isConsumed;
	}	

	

}

package com.yixia.videoeditor.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView that draws a header view pinned over its top. The adapter, when it is a
 * PinnedHeaderAdapter, says for the top row whether the header shows and fills it in.
 */
public class PinnedHeaderListView extends ListView {

	public interface PinnedHeaderAdapter {
		int PINNED_HEADER_GONE = 0;
		int PINNED_HEADER_VISIBLE = 1;

		int getPinnedHeaderState(int position);

		void configurePinnedHeader(View header, int position, int alpha);
	}

	private ListAdapter listAdapter;
	private PinnedHeaderAdapter headerAdapter;
	private View headerView;
	private boolean headerVisible;

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPinnedHeaderView(View view) {
		headerView = view;
		requestLayout();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		listAdapter = adapter;
		headerAdapter = adapter instanceof PinnedHeaderAdapter ? (PinnedHeaderAdapter) adapter : null;
	}

	/**
	 * Shows or hides the header for the row at position (the first visible one) and fills it in.
	 * Rows past the adapter's items, such as footers, have no header.
	 */
	public void configureHeaderView(int position) {
		if (headerView == null || headerAdapter == null)
			return;
		int state = position >= 0 && position < listAdapter.getCount()
				? headerAdapter.getPinnedHeaderState(position) : PinnedHeaderAdapter.PINNED_HEADER_GONE;
		if (state == PinnedHeaderAdapter.PINNED_HEADER_GONE) {
			headerVisible = false;
		} else {
			headerAdapter.configurePinnedHeader(headerView, position, 255);
			measureChild(headerView, MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
			headerView.layout(0, 0, headerView.getMeasuredWidth(), headerView.getMeasuredHeight());
			headerVisible = true;
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (headerVisible)
			headerView.draw(canvas);
	}
}

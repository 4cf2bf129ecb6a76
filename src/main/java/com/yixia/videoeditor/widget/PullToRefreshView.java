/*
 * The header is shown by moving its top margin between minus its height (hidden) and 0 (fully
 * shown). onInterceptTouchEvent takes a gesture only when it is a downward drag while nothing
 * inside can scroll up. onTouchEvent then moves the margin at half the finger's speed. While
 * refreshing, both handlers step aside until onRefreshComplete() resets the header.
 */
package com.yixia.videoeditor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yixia.videoeditor.sina.R;

/**
 * Vertical layout that puts a hidden header (R.layout.pull_to_refresh_header) above its content.
 * Pulling down while the content is scrolled to its top shows the header; letting go once it is
 * fully shown keeps it open and calls OnRefreshListener.onRefresh() until onRefreshComplete().
 */
public class PullToRefreshView extends LinearLayout {

	public interface OnRefreshListener {
		void onRefresh();
	}

	/**
	 * Always child 0; the content children start at index 1.
	 */
	private final View header;
	private final TextView titleText;
	private final TextView updatedText;
	private final View image;
	private final View progress;
	/**
	 * Measured once, unconstrained, in the constructor; it is the margin that hides the header.
	 */
	private final int headerHeight;
	private final int touchSlop;
	private OnRefreshListener onRefreshListener;
	private boolean pullEnabled = true;
	private boolean refreshing;
	private float downY;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Not attached here, so the header gets this LinearLayout's LayoutParams, whose topMargin
		// setHeaderTop changes; addView then puts it first.
		header = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
		titleText = (TextView) header.findViewById(R.id.pull_to_refresh_text);
		updatedText = (TextView) header.findViewById(R.id.pull_to_refresh_updated_at);
		image = header.findViewById(R.id.pull_to_refresh_image);
		progress = header.findViewById(R.id.pull_to_refresh_progress);
		// Measuring before any layout gives the height that the hidden margin needs.
		header.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headerHeight = header.getMeasuredHeight();
		addView(header, 0);
		showIdle();
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	public void setPullToRefreshEnable(boolean enable) {
		pullEnabled = enable;
	}

	public void setTitleColor(int color) {
		titleText.setTextColor(color);
		updatedText.setTextColor(color);
	}

	public void setLastUpdated(String lastUpdated) {
		// The given text is appended after the resource label without a separator.
		updatedText.setText(getContext().getString(R.string.refresh_last_date) + lastUpdated);
	}

	/**
	 * Closes the header. Harmless when no refresh is running.
	 */
	public void onRefreshComplete() {
		// Resets the state even if no refresh had started.
		refreshing = false;
		showIdle();
	}

	private void showIdle() {
		setHeaderTop(-headerHeight);
		titleText.setText(R.string.pull_to_refresh_pull_label);
		image.setVisibility(View.VISIBLE);
		progress.setVisibility(View.GONE);
	}

	private void setHeaderTop(int top) {
		LayoutParams params = (LayoutParams) header.getLayoutParams();
		// Reassigning the params is what triggers the relayout that moves the header.
		params.topMargin = top;
		header.setLayoutParams(params);
	}

	private boolean contentAtTop() {
		// Starts at 1 to skip the header itself.
		for (int i = 1; i < getChildCount(); i++) {
			if (canScrollUp(getChildAt(i)))
				return false;
		}
		return true;
	}

	private static boolean canScrollUp(View view) {
		// A hidden view never counts as scrollable.
		if (view.getVisibility() != View.VISIBLE)
			return false;
		if (view.canScrollVertically(-1))
			return true;
		// Lists report their own scroll through canScrollVertically, so only other groups are
		// searched child by child.
		if (view instanceof ViewGroup && !(view instanceof AbsListView)) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (canScrollUp(group.getChildAt(i)))
					return true;
			}
		}
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (!pullEnabled || refreshing)
			return false;
		if (event.getAction() == MotionEvent.ACTION_DOWN)
			downY = event.getY();
		else if (event.getAction() == MotionEvent.ACTION_MOVE)
			return event.getY() - downY > touchSlop && contentAtTop();
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Disabled or refreshing, the view behaves like a plain LinearLayout.
		if (!pullEnabled || refreshing)
			return super.onTouchEvent(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			// With headerHeight 100: a pull of 150 gives 75 - 100 = -25 (partly shown), and a pull
			// of 250 gives 25, past fully shown; pulling up stays at -100.
			int top = Math.max((int) (event.getY() - downY) / 2 - headerHeight, -headerHeight);
			setHeaderTop(top);
			titleText.setText(top >= 0 ? R.string.pull_to_refresh_release_label : R.string.pull_to_refresh_pull_label);
			return true;
		case MotionEvent.ACTION_UP:
			// The release decision rests on the margin reached by the last move.
			if (((LayoutParams) header.getLayoutParams()).topMargin >= 0) {
				refreshing = true;
				setHeaderTop(0);
				titleText.setText(R.string.pull_to_refresh_refreshing_label);
				image.setVisibility(View.GONE);
				progress.setVisibility(View.VISIBLE);
				// The header stays open even with no listener, until onRefreshComplete().
				if (onRefreshListener != null)
					onRefreshListener.onRefresh();
			} else {
				showIdle();
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture never starts a refresh.
			showIdle();
			return true;
		}
		return super.onTouchEvent(event);
	}
}

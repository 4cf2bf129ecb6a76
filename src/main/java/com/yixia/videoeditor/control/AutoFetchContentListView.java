/*
 * Extends ListView so that it notifies one registered listener when the user scrolls to the last
 * row. The view registers itself as its own scroll listener in every constructor. Only
 * scroll-state changes are acted on; the per-frame onScroll callback does nothing.
 */
package com.yixia.videoeditor.control;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class AutoFetchContentListView extends ListView implements
        AbsListView.OnScrollListener {

    // 滑动到最底端的监听器
    public interface AutoFetchContentListener {
        public void onAutoFetchContent();
    }

    private AutoFetchContentListener mAutoFetchListener = null;

    public AutoFetchContentListView(Context context) {
        super(context);
        this.registerOnScrollListener();
    }

    public AutoFetchContentListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.registerOnScrollListener();
    }

    public AutoFetchContentListView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        this.registerOnScrollListener();
    }

    /**
     * The view must stay its own scroll listener; calling setOnScrollListener with another
     * listener replaces this one and stops the bottom-of-list callbacks.
     */
    public void registerOnScrollListener() {
        this.setOnScrollListener(this);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The check runs both when a touch scroll starts and when scrolling stops, so one gesture
        // ending at the bottom can call the listener twice and the listener must tolerate repeated
        // calls.
        switch (scrollState) {
        case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
        {
            // 开始滑动，尝试拉取更多内容
            tryFetchMoreContent(view);
            break;
        }
        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
        {
            // 空闲状态，尝试拉取更多内容
            tryFetchMoreContent(view);
            break;
        }
        default:
            break;
        }
    }

    /**
     * The listener fires only when the last visible position equals the final index. For example,
     * with 20 items it fires once row 19 is on screen, and does nothing when no listener is set.
     */
    public void tryFetchMoreContent(AbsListView view) {
        // 判断当前是否已经滑到最底
        if (view.getLastVisiblePosition() == view.getCount() - 1) {
            if (null != mAutoFetchListener) {
                Log.d("lemonbox", "ListView onAutoFetchContent()");
                mAutoFetchListener.onAutoFetchContent();
            }
        }
    }

    public void setAutoFetchContentListener(AutoFetchContentListener l) {
        mAutoFetchListener = l;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
    }

}

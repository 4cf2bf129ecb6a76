/*
 * Extends ArrayAdapter with bookkeeping for paged list loading: the current page, page size,
 * totals, busy and error flags, and a fetch-task state. It performs no fetching itself; callers
 * mark a fetch as started through fetchInitialContent or appendMoreContent, advance pages with
 * nextPage and record results with the setters. Every constructor calls reset so paging restarts
 * at page 1 with no fetch in progress.
 */
package com.yixia.videoeditor.adapter;

import android.content.Context;
import android.os.Handler;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.List;

public class YixiaAdapter<T> extends ArrayAdapter<T> {

    public static final int FETCH_TASK_STATE_FETCHING = 1;
    public static final int FETCH_TASK_STATE_FAIDED = 2;
    public static final int FETCH_TASK_STATE_FETCH_ALL = 3;
    public static final int FETCH_TASK_STATE_OK = 4;

    /**
     * Set only through setAppendMode, so passing true there, as forceRefresh does, turns this flag
     * on despite the setter's name.
     */
    protected boolean isCleanBeforeAdd = false;
    protected int maxPage = 0;
    /**
     * Public constants define four states, but the shown methods only ever assign the fetching
     * state; other values must come from subclasses through this protected field.
     */
    protected int fetchTaskState = FETCH_TASK_STATE_FETCHING;

    protected Context context;

    public YixiaAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        this.context = context;
        this.reset();
    }

    public YixiaAdapter(Context context, int resource, int textViewResourceId, List<T> objects) {
        super(context, resource, textViewResourceId, objects);
        this.context = context;
        this.reset();
    }

    public YixiaAdapter(Context context, int resource, int textViewResourceId, T[] objects) {
        super(context, resource, textViewResourceId, objects);
        this.context = context;
        this.reset();
    }

    public YixiaAdapter(Context context, int resource, int textViewResourceId) {
        super(context, resource, textViewResourceId);
        this.context = context;
        this.reset();
    }

    public YixiaAdapter(Context context, int textViewResourceId, List<T> objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.reset();
    }

    public YixiaAdapter(Context context, int textViewResourceId, T[] objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.reset();
    }

    private ListView listView;
    private int curpage;
    /**
     * Keeps its value across reset, as do maxPage, the append flag, the handler and the list view.
     */
    private int perpage = 20;
    private int contentTotal;
    private int lastFetchCount;
    private boolean reachedEndOfFeed;
    private boolean thereWasAnException;
    private boolean busyFetching;
    private boolean isFetchedInitialContent;
    private Handler handler;

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    public ListView getListView() {
        return this.listView;
    }

    /**
     * Restores page 1 and clears counters and flags; fetchTaskState is left as it was.
     */
    public void reset() {
        this.curpage = 1;
        this.contentTotal = 0;
        this.lastFetchCount = 0;
        this.reachedEndOfFeed = false;
        this.thereWasAnException = false;
        this.busyFetching = false;
        this.isFetchedInitialContent = false;
    }

    public void setMaxPage(int m) {
        this.maxPage = m;
    }

    public void setAppendMode(boolean flag) {
        this.isCleanBeforeAdd = flag;
    }

    /**
     * Only marks the adapter as busy and initially loaded; the actual request is expected to be
     * run by the caller, which should clear busyFetching through setFetching when done.
     */
    public void fetchInitialContent() {
        this.busyFetching = true;
        this.isFetchedInitialContent = true;
        this.fetchTaskState = FETCH_TASK_STATE_FETCHING;
    }

    public boolean isFetchedInitialContent() {
        return this.isFetchedInitialContent;
    }

    public final boolean fetchingContent() {
        return busyFetching;
    }

    public void setFetching(boolean b) {
        this.busyFetching = b;
    }

    public boolean anyErrors() {
        return this.thereWasAnException;
    }

    public void clearErrors() {
        this.thereWasAnException = false;
    }

    /**
     * Sets the same busy and state values as fetchInitialContent but leaves the initial-content
     * flag untouched.
     */
    public void appendMoreContent() {
        this.busyFetching = true;
        this.fetchTaskState = FETCH_TASK_STATE_FETCHING;
    }

    /**
     * Resets paging and then sets the clean-before-add flag, so the next results replace the list
     * rather than extend it.
     */
    public void forceRefresh() {
        reset();
        setAppendMode(true);
    }

    public void setCurpage(int curpage) {
        this.curpage = curpage;
    }

    /**
     * Nothing bounds this against maxPage or contentTotal; callers must check those themselves.
     */
    public void nextPage() {
        this.curpage++;
    }

    public int getCurpage() {
        return curpage;
    }

    public int getLastFetchCount() {
        return this.lastFetchCount;
    }

    public void setLastFetchCount(int c) {
        this.lastFetchCount = c;
    }

    public void setPerpage(int perpage) {
        this.perpage = perpage;
    }

    public int getPerpage() {
        return perpage;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public Handler getHandler() {
        return this.handler;
    }

    public boolean reachedEndOfContent() {
        return this.reachedEndOfFeed;
    }

    public void setContentTotal(int total) {
        this.contentTotal = total;
    }

    public int getContentTotal() {
        return this.contentTotal;
    }

    public int getFetchTaskState() {
        return this.fetchTaskState;
    }

}

/*
 * Set as the scroll listener of the list inside the SwipeRefreshLayout; each scroll callback
 * decides again whether a refresh may start.
 */
package com.gartevan.wecare.ApplicationManager;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;

/**
 * Lets the pull-to-refresh start only while the list is scrolled to its top.
 */
public class SwpipeListViewOnScrollListener implements AbsListView.OnScrollListener {
    private final SwipeRefreshLayout mSwipeRefreshLayout;

    public SwpipeListViewOnScrollListener(SwipeRefreshLayout swipeRefreshLayout) {
        mSwipeRefreshLayout = swipeRefreshLayout;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        View first = view.getChildAt(0);
        // An empty list, with no child view, counts as at the top; once the first row is partly
        // scrolled out, its getTop is negative and refresh stays off.
        mSwipeRefreshLayout.setEnabled(firstVisibleItem == 0 && (first == null || first.getTop() >= 0));
    }
}

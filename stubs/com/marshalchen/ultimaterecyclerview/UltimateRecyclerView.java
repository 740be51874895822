/*
 * Stand-in for UltimateRecyclerView (the library and its own dependencies are served by no registry): a RecyclerView
 * in a SwipeRefreshLayout, with a load-more view that shows while more is being asked for. When the list is
 * scrolled to its last item and load-more is on, it asks its OnLoadMoreListener for more, once until load-more is
 * turned on again. Only the members the app calls.
 */
package com.marshalchen.ultimaterecyclerview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

public class UltimateRecyclerView extends FrameLayout {

	public interface OnLoadMoreListener {
		void loadMore(int itemsCount, int maxLastVisiblePosition);
	}

	private final SwipeRefreshLayout refreshLayout;
	private final RecyclerView recyclerView;
	private OnLoadMoreListener loadMoreListener;
	private View loadMoreView;
	private boolean loadMoreEnabled = true;
	private boolean loadingMore;

	public UltimateRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		refreshLayout = new SwipeRefreshLayout(context);
		refreshLayout.setEnabled(false);
		recyclerView = new RecyclerView(context);
		refreshLayout.addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(refreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView view, int dx, int dy) {
				askForMore();
			}
		});
	}

	/**
	 * Only a LinearLayoutManager, which a GridLayoutManager is, is checked. With any other layout
	 * manager, such as a staggered grid, no more is ever asked for, unlike the library, which also
	 * handles staggered grids.
	 */
	private void askForMore() {
		RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
		int count = recyclerView.getAdapter() == null ? 0 : recyclerView.getAdapter().getItemCount();
		if (!loadMoreEnabled || loadingMore || loadMoreListener == null || count == 0
				|| !(manager instanceof LinearLayoutManager)) {
			return;
		}
		int last = ((LinearLayoutManager) manager).findLastVisibleItemPosition();
		if (last == count - 1) {
			loadingMore = true;
			if (loadMoreView != null) {
				loadMoreView.setVisibility(VISIBLE);
			}
			loadMoreListener.loadMore(count, last);
		}
	}

	public void setDefaultOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
		refreshLayout.setEnabled(true);
		refreshLayout.setOnRefreshListener(listener);
	}

	public void setRefreshing(boolean refreshing) {
		refreshLayout.setRefreshing(refreshing);
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		loadMoreListener = listener;
	}

	public void setLoadMoreView(int layoutResId) {
		loadMoreView = LayoutInflater.from(getContext()).inflate(layoutResId, this, false);
		loadMoreView.setVisibility(GONE);
		addView(loadMoreView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
	}

	public void reenableLoadmore() {
		loadMoreEnabled = true;
		stopLoadingMore();
	}

	public void disableLoadmore() {
		loadMoreEnabled = false;
		stopLoadingMore();
	}

	private void stopLoadingMore() {
		loadingMore = false;
		if (loadMoreView != null) {
			loadMoreView.setVisibility(GONE);
		}
	}

	public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
		recyclerView.setLayoutManager(layoutManager);
	}

	public void setHasFixedSize(boolean hasFixedSize) {
		recyclerView.setHasFixedSize(hasFixedSize);
	}

	public void setAdapter(RecyclerView.Adapter adapter) {
		recyclerView.setAdapter(adapter);
	}

	public void setItemAnimator(RecyclerView.ItemAnimator animator) {
		recyclerView.setItemAnimator(animator);
	}
}

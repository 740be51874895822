/*
 * Stand-in for UltimateRecyclerView's grid layout manager (see UltimateRecyclerView): a plain GridLayoutManager;
 * the adapter is taken as the library takes it, and every item spans one column.
 */
package com.marshalchen.ultimaterecyclerview.grid;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

public class BasicGridLayoutManager extends GridLayoutManager {

	public BasicGridLayoutManager(Context context, int spanCount, RecyclerView.Adapter<?> adapter) {
		super(context, spanCount);
	}
}

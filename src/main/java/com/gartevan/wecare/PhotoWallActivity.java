package com.gartevan.wecare;

import android.data.entity.GetPhotoReq;
import android.data.entity.GetPhotoResp;
import android.data.entity.UrlsBean;
import android.data.remote.HttpImpl;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.view.View;

import com.gartevan.wecare.adpater.PhotoWallGridAdapter;
import com.google.gson.Gson;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.grid.BasicGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a child's photos in a four-column grid, paging through them 10 at a time with
 * pull-to-refresh and load-more.
 */
public class PhotoWallActivity extends WeCareActivity implements View.OnClickListener {

    private UltimateRecyclerView mRecyclerView;

    private PhotoWallGridAdapter mAdapter;

    private String childId;

    private GetPhotoReq req;

    /**
     * Paging cursor. 0 means the next response is a first page, from the initial load or a
     * refresh. Otherwise it holds the createTime of the last photo received, sent as the cursor
     * for the next page.
     */
    private long times = 0;
    List<UrlsBean> dataList = new ArrayList<>();

    private Handler handler = new Handler();

    private static final int REQUEST_SIZE = 10;//照片请求张数（每次请求10张）
    @Override
            protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_wall);
        childId = getIntent().getStringExtra("child_id");
        findViewById(R.id.backBtn).setOnClickListener(this);
        mRecyclerView = (UltimateRecyclerView) findViewById(R.id.recyclerview);
        mRecyclerView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting the cursor makes the response branch treat this as a first page, so
                // the list is cleared rather than appended to.
                times = 0;
                req = new GetPhotoReq(childId, "");
                HttpImpl.getInstance().getDevicePhoto(new Gson().toJson(req));
            }
        });
        mRecyclerView.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMore(int itemsCount, int maxLastVisiblePosition) {
                // Passes the last photo's createTime as text. For example, a cursor of 12345 is
                // sent as "12345" so the server returns photos after that one.
                req = new GetPhotoReq(childId, times + "");
                HttpImpl.getInstance().getDevicePhoto(new Gson().toJson(req));
            }
        });
        mAdapter = new PhotoWallGridAdapter(dataList
                ,PhotoWallActivity.this);
        // The adapter's span count and the layout manager's column count (4) must match.
        mAdapter.setSpanColumns(4);
        BasicGridLayoutManager mGridLayoutManager = new BasicGridLayoutManager(this, 4, mAdapter);
        mRecyclerView.setLayoutManager(mGridLayoutManager);

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setSaveEnabled(true);
        mRecyclerView.setClipToPadding(false);
        mRecyclerView.setLoadMoreView(R.layout.loading_progress);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // The first load uses an empty cursor, the same request as a pull-to-refresh.
        req = new GetPhotoReq(childId, "");
        HttpImpl.getInstance().getDevicePhoto(new Gson().toJson(req));
    }

    /**
     * Handles photo responses delivered to this activity. Objects of any other type are passed to
     * the superclass only.
     */
    public void onEventMainThread(Object obj) {
        super.onEventMainThread(obj);

        if (obj instanceof GetPhotoResp) {
            GetPhotoResp response = (GetPhotoResp) obj;
            final List<UrlsBean> urls = response.getUrls();
            // A first-page response stops the refresh spinner and replaces the whole list. An
            // empty first page leaves the list empty and does not change load-more.
            if (times == 0) {
                mRecyclerView.setRefreshing(false);
                mAdapter.removeAll();
                if (!urls.isEmpty() && urls.size() > 0) {
                    mAdapter.insert(urls);
                    if(urls.size()==REQUEST_SIZE){//如果数量为请求数量 尝试继续获取数据 否则关闭继续加载功能
                        // The cursor advances only on a full page. A short page means no more
                        // photos, so load-more is turned off.
                        times = Long.valueOf(urls.get(urls.size() - 1).getCreateTime());
                        mRecyclerView.reenableLoadmore();
                    }else {
                        mRecyclerView.disableLoadmore();
                    }
                }
            } else {
                // A load-more response appends to the list. An empty page adds nothing and leaves
                // load-more as it was.
                if (!urls.isEmpty() && urls.size() > 0) {
                    mAdapter.insert(urls);
                    if(urls.size()==REQUEST_SIZE){//如果数量为请求数量 尝试继续获取数据 否则关闭继续加载功能
                        times = Long.valueOf(urls.get(urls.size() - 1).getCreateTime());
                        mRecyclerView.reenableLoadmore();
                    }else {
                        mRecyclerView.disableLoadmore();
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
        }
    }
}

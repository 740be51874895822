/*
 * Shows the apps of a remote terminal in two tabs: an "all" list and a list of downloaded apps,
 * filled from one list request to the server. Rows post install or uninstall messages to the
 * handler. After a prompt or a check, the handler sends a command request, and the reply changes
 * the state of that row. Every request goes through requestData, which restores the shared type
 * field before the reply callbacks branch on it. While any app is in state "3", a background loop
 * asks for the list again every three minutes. Pull-to-refresh, a broadcast, the reload button and
 * onResume also reload the list.
 */
package com.gartevan.wecare.ApplicationManager;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.gartevan.wecare.R;
import com.gartevan.wecare.WeCareActivity;
import com.gartevan.wecare.model.Terminal;
import com.gartevan.wecare.utils.JsonPostRequest;
import com.gartevan.wecare.utils.ToastUtil;
import com.gartevan.wecare.utils.UrlInterface;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Description：应用程序列表
 */
public class AppMangerActivity extends WeCareActivity implements Response.Listener<JSONObject>, Response.ErrorListener, SwipeRefreshLayout.OnRefreshListener {
    @Bind(R.id.back_tv)
    TextView mBackTv;
    @Bind(R.id.allButton)
    Button mAllButton;
    @Bind(R.id.downloadButton)
    Button mDownloadButton;
    @Bind(R.id.app_manager_all)
    ListView mAppManagerAll;
    @Bind(R.id.app_manager_download)
    ListView mAppManagerDownload;
    @Bind(R.id.city_list)
    LinearLayout mCityList;
    @Bind(R.id.load)
    TextView mLoad;
    @Bind(R.id.empty)
    LinearLayout mEmpty;
    @Bind(R.id.swipe_container_all)
    SwipeRefreshLayout mSwipeContainerAll;
    @Bind(R.id.swipe_container_down)
    SwipeRefreshLayout mSwipeContainerDown;

    /**
     * Terminal id as text. It stays null when the app has no terminal, and then requests go out
     * without device fields.
     */
    private String mDeviceId;
    //--1获取表列数据
    private final int GETLIST=1;
    //19安装应用
    private final int INSTALL=19;
    //20卸载应用
    private final int UNINSTALL=20;
    /**
     * One shared field for every request. Each reply first puts back the type of the request it
     * answers, and both response callbacks branch on that.
     */
    private int type;
    /** INSTALL or UNINSTALL, as the row's button chose; a list refresh leaves it. */
    private int command;
    private Dialog dialog;
    private RequestQueue mRequestQueue;
    private JsonPostRequest jsonPostRequest;
    private Terminal terminal;
    /**
     * Row chosen by the last handler message. doOperationDialog and parseInstallData both act on
     * this one entity.
     */
    private AppMangerBean.AppsEntity appsEntity;
    /**
     * A group "5" app is added to both lists as the same object, so a state change shows in both
     * tabs.
     */
    private List<AppMangerBean.AppsEntity> mAllList = new ArrayList<>();
    private List<AppMangerBean.AppsEntity> mDownloadList = new ArrayList<>();
    private AppMangerListAdapter mAllAdapter;
    private AppMangerListAdapter mDownloadAdapter;
    /**
     * Stays "-1" until a list reply supplies a value. An install is sent at once only when it is
     * "2".
     */
    private String signal_state = "-1";
    private RegreshListReceiver regreshListReceiver;

    /**
     * Static, so the value is shared by every instance and outlives the activity. It holds the
     * time of the last list reply or poll.
     */
    private static long lastTm;
    /**
     * 180000 ms.
     */
    private final long INTERVAL_TM = 1000L * 60 * 3; // 3分钟更新一次列表

    private AsyncTask mUpdateTask;
    /**
     * True while no poll loop is running. The background loop keeps going only while this is
     * false.
     */
    private boolean isFinsh = true;

    //点击事件
    private Handler handler = new Handler() {

        @Override
        public void dispatchMessage(Message msg) {
            // Assigned before the switch, so a message with another what still replaces the chosen
            // row.
            appsEntity= (AppMangerBean.AppsEntity) msg.obj;
            switch (msg.what) {
                case 1:
                    command=INSTALL;
                    // Only one app may be in state "3" at a time. While any row of the all list is
                    // there, the install is refused with a prompt.
                    if(isDownload()){
                        showRemindUnchoiceDialog(R.string.warm_prompt, R.string.app_download_ing);
                    }else{
                        if("2".equals(signal_state)){
                            commandData(appsEntity);
                        }else{
                            // With a weak signal the user must confirm, and doOperationDialog then
                            // sends the install.
                            showOperationRemindDialog(R.string.warm_prompt, R.string.app_signal_state);
                        }
                    }
                    break;
                case 2:
                    command=UNINSTALL;
                    showOperationRemindDialog(R.string.warm_prompt, R.string.app_uninstall_ing);
                    break;
            }
        }
    };

    @Override
    public void doOperationDialog() {// 点击ok执行此方法
        super.doOperationDialog();
        // Serves both install and uninstall confirmations, using the command set in the handler.
        commandData(appsEntity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_manger);
        ButterKnife.bind(this);
        mRequestQueue = Volley.newRequestQueue(this);
        terminal = mWeCareApp.getTerminal();
        // Without a terminal, mDeviceId stays null and every request body lacks device_id.
        if (terminal != null) {
            mDeviceId = terminal.getTerminal_id() + "";
        }
        mSwipeContainerAll.setVisibility(View.VISIBLE);
        mSwipeContainerDown.setVisibility(View.GONE);
        mEmpty.setVisibility(View.GONE);
        mAllButton.setSelected(true);
        mDownloadButton.setSelected(false);
        // Shown before the first list request, which onResume sends. It is dismissed by whichever
        // reply callback runs first.
        dialog = getDialog(R.layout.progress, R.style.dialog, R.string.loading);
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
        mSwipeContainerAll.setOnRefreshListener(this);
        mSwipeContainerAll.setColorSchemeResources(R.color.translucent_bg,R.color.translucent_bg,R.color.translucent_bg,R.color.translucent_bg);
        mSwipeContainerDown.setOnRefreshListener(this);
        mSwipeContainerDown.setColorSchemeResources(R.color.translucent_bg,R.color.translucent_bg,R.color.translucent_bg,R.color.translucent_bg);
        mAllAdapter = new AppMangerListAdapter(this, mAllList,handler);
        mAppManagerAll.setAdapter(mAllAdapter);
        mDownloadAdapter = new AppMangerListAdapter(this, mDownloadList,handler);
        mAppManagerDownload.setAdapter(mDownloadAdapter);
        regreshListReceiver = new RegreshListReceiver();
        initRegisterReceiver();
        mAppManagerAll.setOnScrollListener(new SwpipeListViewOnScrollListener(mSwipeContainerAll));
        mAppManagerDownload.setOnScrollListener(new SwpipeListViewOnScrollListener(mSwipeContainerDown));

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first start and on every return to the foreground, so the list is always fetched
        // again.
        getListData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering first, then ending the poller, keeps broadcasts and the loop from queuing
        // new requests while the activity is torn down.
        unregisterReceiver();
        endAutoUpdate();
        // A reply read after this would start the poller again, with nothing left to end it.
        mRequestQueue.cancelAll(this);
        mRequestQueue.stop();
    }


    @OnClick(R.id.back_tv)
    void back() {
        finish();
    }

    //全部
    @OnClick(R.id.allButton)
    void clickmAllButton() {
        // Tapping the tab that is already selected does nothing. Switching stops both refresh
        // spinners, so no spinner stays stuck on a hidden tab.
        if (!mAllButton.isSelected()) {
            mSwipeContainerAll.setRefreshing(false);
            mSwipeContainerAll.setVisibility(View.VISIBLE);
            mSwipeContainerDown.setRefreshing(false);
            mSwipeContainerDown.setVisibility(View.GONE);
            mAllButton.setSelected(true);
            mAppManagerAll.setVisibility(View.VISIBLE);
            mDownloadButton.setSelected(false);
            mAppManagerDownload.setVisibility(View.GONE);
        }
    }

    //已下载
    @OnClick(R.id.downloadButton)
    void clickmDownloadButton() {
        if (!mDownloadButton.isSelected()) {
            mSwipeContainerAll.setRefreshing(false);
            mSwipeContainerAll.setVisibility(View.GONE);
            mSwipeContainerDown.setRefreshing(false);
            mSwipeContainerDown.setVisibility(View.VISIBLE);
            mDownloadButton.setSelected(true);
            mAppManagerDownload.setVisibility(View.VISIBLE);
            mAllButton.setSelected(false);
            mAppManagerAll.setVisibility(View.GONE);
        }
    }

    //重新加载数据
    @OnClick(R.id.load)
    void clickmLoad() {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
        getListData();
    }

    @OnItemClick(R.id.app_manager_all)
    void clickmAllList(int position) {
        // Rows of type "8" open no detail page. The others pass the entity along with the current
        // download and signal flags, so the detail page can apply the same install rules.
        if (!("8".equals(mAllList.get(position).getType()))) {
            Intent intent = new Intent(this, AppDetailActivity.class);
            intent.putExtra("AppsEntity", mAllList.get(position));
            intent.putExtra("isDownload", isDownload());
            intent.putExtra("signal_state", signal_state);
            startActivity(intent);
        }
    }


    /**
     * 请求应用程序列表
     */
    private void getListData() {
        // Set before requestData, which captures it for the reply.
        type = GETLIST;
        Map<String, String> map = new HashMap<>();
        if (mDeviceId != null) {
            map.put("device_id", mDeviceId);
        }
        requestData(UrlInterface.URL_GET_APP_MANGER_LIST, map);
    }

    /**
     * 安装 卸载 数据请求
     */
    private void commandData(AppMangerBean.AppsEntity appsEntity) {
        type = command;
        Map<String, String> map = new HashMap<>();
        // With no device id the request still goes out, but with an empty body map.
        if (mDeviceId != null) {
            map.put("package_name", appsEntity.getPackage_name());
            map.put("device_id", mDeviceId);
            // Carries 19 for install or 20 for uninstall, taken from command.
            map.put("command", type+"");
            map.put("type", appsEntity.getType());
        }
        requestData(UrlInterface.URL_GET_APP_COMMAND, map);
    }

    @Override
    public void onResponse(JSONObject jsonObject) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        Log.i("请求列表接口返回数据", jsonObject.toString());
        // By now requestData's wrapper has put back the type of the request this reply answers.
        switch (type) {
            case GETLIST://获取列表数据
                mSwipeContainerAll.setRefreshing(false);
                mSwipeContainerDown.setRefreshing(false);
                parseList(jsonObject.toString());
                // After a fresh list, the three-minute clock starts over, so the poller waits a
                // full interval before its next request.
                resetAutoUpdate();
                break;
            case INSTALL://安装
                parseInstallData(jsonObject.toString());
                break;
            case UNINSTALL://卸载
                parseInstallData(jsonObject.toString());
                break;
            default:
                break;
        }
        // Checked after any reply, so an install that leaves a row in state "3" starts the poller.
        // startAutoUpdate does nothing while a loop is already running.
        if (isDownload()) {
            startAutoUpdate();
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Only a failed list request changes the screen: the empty panel with the reload button
        // replaces both tabs. A failed install or uninstall leaves everything as it was.
        switch (type) {
            case GETLIST:
                mSwipeContainerAll.setRefreshing(false);
                mSwipeContainerDown.setRefreshing(false);
                mEmpty.setVisibility(View.VISIBLE);
                mSwipeContainerAll.setVisibility(View.GONE);
                mSwipeContainerDown.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    private void requestData(String url, Map<String, String> map) {
        // Captured per request, because a later request overwrites type before an earlier one is
        // answered. For example, a list request (1) may still be pending when an install (19) goes
        // out. The list reply sets type back to 1 and the install reply sets 19, so each reply is
        // parsed correctly.
        final int requestType = type;
        jsonPostRequest = new JsonPostRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                type = requestType;
                AppMangerActivity.this.onResponse(jsonObject);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                type = requestType;
                AppMangerActivity.this.onErrorResponse(volleyError);
            }
        }, map);
        // 15-second timeout, no retries, backoff multiplier 1.0.
        jsonPostRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1.0f));
        // The tag lets onDestroy cancel every request this activity still has queued.
        jsonPostRequest.setTag(this);
        mRequestQueue.add(jsonPostRequest);
    }

    /**
     * 解析安装卸载后返回的数据
     *
     * @param data
     */
    private void parseInstallData(String data) {
        Log.i("安装卸载数据列表", data.toString());
        try {
            JSONObject object = new JSONObject(data.toString());
            // Acts only on result code "2000". power_state "1" moves the chosen row to state "3"
            // after an install, the state isDownload looks for, or to "4" after an uninstall. "0"
            // shows a toast.
            if (!object.isNull("result")) {
                if (("2000").equals(object.getJSONObject("result").optString("code"))) {
                    if (!object.isNull("power_state")) {
                        switch (object.optString("power_state")) {
                            case "1":

                                if (type == INSTALL) {
                                    appsEntity.setState("3");
                                }else if(type==UNINSTALL){
                                    appsEntity.setState("4");
                                }
                                // Only the adapter of the visible tab is told about the change.
                                if(mAllButton.isSelected()){
                                    mAllAdapter.notifyDataSetChanged();
                                }else{
                                    mDownloadAdapter.notifyDataSetChanged();
                                }
                                break;
                            case "0":
                                ToastUtil.show(this, R.string.app_toast_1);
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A malformed reply is only logged, and the row keeps its state.
            e.printStackTrace();
        }
    }

    /**
     * 解析列表
     *
     * @param data
     */
    private void parseList(String data) {
        try {
            JSONObject object = new JSONObject(data.toString());
            // If the reply has no signal_state, the last known value is kept.
            if (!object.isNull("signal_state")) {
                signal_state = object.optString("signal_state");
            }
            // A reply without a result object throws here. The exception is caught and both lists
            // stay as they were.
            if (!(("2000").equals(object.getJSONObject("result").optString("code")))) {
                mEmpty.setVisibility(View.VISIBLE);
            } else {
                mEmpty.setVisibility(View.GONE);
                // A failed request hid both tabs' lists; the selected tab's shows again.
                (mAllButton.isSelected() ? mSwipeContainerAll : mSwipeContainerDown).setVisibility(View.VISIBLE);
                Gson gson = new Gson();
                Type type = new TypeToken<AppMangerBean>() {
                }.getType();
                AppMangerBean jsonBean = gson.fromJson(data, AppMangerBean.class);
                List<AppMangerBean.AppsEntity> appsEntityLists = jsonBean.getApps();
                // An empty apps array keeps the previous rows. The lists are cleared and refilled
                // only when at least one app came back.
                if (appsEntityLists.size() > 0) {
                    //清空数据
                    if (mAllList != null && mAllList.size() > 0) {
                        mAllList.clear();
                    }
                    if (mDownloadList != null && mDownloadList.size() > 0) {
                        mDownloadList.clear();
                    }

                    // Group "9" goes only to the downloaded tab, "6" only to the all tab, and "5"
                    // to both. Any other group is left out of both lists.
                    for (AppMangerBean.AppsEntity appsEntity : appsEntityLists) {
                        if ("9".equals(appsEntity.getShowed_group())) {
                            mDownloadList.add(appsEntity);
                        } else if ("6".equals(appsEntity.getShowed_group())) {
                            mAllList.add(appsEntity);
                        } else if ("5".equals(appsEntity.getShowed_group())) {
                            mAllList.add(appsEntity);
                            mDownloadList.add(appsEntity);
                        }
                    }
                    mAllAdapter.notifyData(mAllList);
                    mDownloadAdapter.notifyData(mDownloadList);
                }
                mAllAdapter.notifyDataSetChanged();
                mDownloadAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断是否有正在下载
     *
     * @return
     */
    private boolean isDownload() {
        // Scans only mAllList, so an app of group "9", which sits only in the downloaded list,
        // never counts. The scan stops at the first row in state "3".
        boolean bDown = false;
        int count = mAllList.size();
        for (int i = 0; i < count; i++) {
            AppMangerBean.AppsEntity appsEntity = mAllList.get(i);
            if (appsEntity.getState().equals("3")) {
                bDown = true;
                break;
            }
        }
        return bDown;
    }


    private void initRegisterReceiver() {
        // onCreate has already created the receiver. This check only covers a call made without
        // it.
        if (regreshListReceiver == null) {
            regreshListReceiver = new RegreshListReceiver();
        }
        IntentFilter intentFilter = new IntentFilter(
                "action_refresh_app_manger_list");
        // Any intent with this action reloads the list through the receiver below.
        registerReceiver(regreshListReceiver, intentFilter);
    }

    private void unregisterReceiver() {
        if (regreshListReceiver != null) {
            unregisterReceiver(regreshListReceiver);
        }
    }

    /**
     * 刷新列表广播
     */
    class RegreshListReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("action_refresh_app_manger_list".equals(action)) {
                getListData();
            }
        }
    }

    @Override
    public void onRefresh() {
        getListData();
    }

    private void startAutoUpdate() {
        // A new loop starts only when none exists or the last one has finished. Setting isFinsh to
        // false marks it as running.
        if (mUpdateTask == null || isFinsh) {
            isFinsh = false;
            mUpdateTask = new AsyncTask() {

                @Override
                protected Object doInBackground(Object[] objects) {
                    // Wakes each second. While a row is in state "3", it asks for the list once
                    // INTERVAL_TM has passed since lastTm. For example, with a list reply at time
                    // 0, the request goes out on the first tick at or after 180000 ms. Once no row
                    // is in state "3", the loop marks itself finished and exits.
                    while (!isFinsh) {
                        try {
                            Thread.sleep(1000L);
                            if (isDownload()) {
                                long curtm = System.currentTimeMillis();
                                if (curtm - lastTm >= INTERVAL_TM) {
                                    lastTm = curtm;
                                    // 更新数据
                                    getListData();
                                }
                            } else {
                                isFinsh = true;
                                break;
                            }
                        } catch (Exception e) {
                            // cancel(true) interrupts the sleep, and the exception lands here. The
                            // loop then ends at its next check of isFinsh, which endAutoUpdate
                            // sets.
                            e.printStackTrace();
                        }
                    }
                    return null;
                }

            };
            mUpdateTask.execute();
        }
    }

    /**
     * 结束自动更新数据
     */
    private void endAutoUpdate() {
        if (mUpdateTask != null) {
            mUpdateTask.cancel(true);
            isFinsh = true;
            mUpdateTask = null;
        }
    }

    /**
     * 重置更新数据
     */
    private void resetAutoUpdate() {
        // Records the current time, so the poller measures its next three-minute interval from
        // this list reply.
        lastTm = System.currentTimeMillis();
    }

}

/*
 * Shows the current terminal's apps, each with a lock switch, and lets the parent lock or unlock
 * one app or all of them. Each change is sent to the server, and the local list is updated only
 * after the server answers. The list comes either from the starting intent or from a POST request,
 * and it is reloaded on pull-to-refresh, on the load button or on a broadcast. Every request sets
 * the shared type field before calling requestData, which captures it so the answer reaches the
 * matching branch of onResponse or onErrorResponse. Leaving through back returns the current list
 * to the caller as the activity result.
 */
package com.gartevan.wecare.AppLock;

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
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.gartevan.wecare.ApplicationManager.AppMangerBean;
import com.gartevan.wecare.ParentsPasswordSettingActivity;
import com.gartevan.wecare.R;
import com.gartevan.wecare.WeCareActivity;
import com.gartevan.wecare.model.Terminal;
import com.gartevan.wecare.utils.JsonPostRequest;
import com.gartevan.wecare.utils.UrlInterface;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own Volley listener and refresh listener. The routing of every server answer depends
 * on the type field.
 */
public class AppLockMangerActivity extends WeCareActivity implements Response.Listener<JSONObject>,
        Response.ErrorListener,SwipeRefreshLayout.OnRefreshListener{

    @Bind(R.id.back_tv)
    TextView mBackTv;
    @Bind(R.id.allOpenButton)
    Button mAllOpenButton;
    @Bind(R.id.allCloseButton)
    Button mAllCloseButton;
    @Bind(R.id.app_manager_download)
    ListView mAppManagerDownload;
    @Bind(R.id.empty)
    LinearLayout mEmpty;
    @Bind(R.id.swipe_container_down)
    SwipeRefreshLayout mSwipeContainerDown;
    private Context mContext;
    private RegreshListReceiver regreshListReceiver;
    private RequestQueue mRequestQueue;
    private JsonPostRequest jsonPostRequest;
    private Terminal terminal;
    /**
     * The terminal id as text. It stays null when there is no terminal, and then requests go out
     * without device_id or appmanages.
     */
    private String mDeviceId;
    /**
     * Request kinds stored in type. onResponse and onErrorResponse switch on these values.
     */
    private final int GETLIST = 1;
    private final int ALL_APP_LOCK = 2;
    private final int ALL_APP_UNLOCK = 3;
    private final int APP_LOCK_VALID = 4;
    private final int APP_LOCK_INVALID = 5;
    private final int VALID = 1;
    private final int INVALID = 0;
    /**
     * Kind of the latest request. It must be set before requestData is called, because requestData
     * snapshots it for that request.
     */
    private int type;
    private String mPassword;
    private AsyncTask mUpdateTask;
    private List<AppMangerBean.AppsEntity> mDownloadList = new ArrayList<>();
    private AppLockListAdapter mDownloadAdapter;
    private Dialog dialog;
    /**
     * Last signal_state from a list response. It keeps its initial -1 while responses lack the
     * field or carry null.
     */
    private String signal_state = "-1";
    /**
     * Row position of the last single-app toggle, set by the handler and read again in onResponse
     * when that toggle's answer arrives.
     */
    private int position;
    /**
     * Button of the last single-app toggle, as passed to the handler. onResponse repaints it as on
     * or off.
     */
    private Button btn_app_lock_state;
    private AppMangerBean.AppsEntity appsEntity;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_lock_manger);
        ButterKnife.bind(this);
        mContext = this;
        mRequestQueue = Volley.newRequestQueue(this);
        terminal = mWeCareApp.getTerminal();
        if (terminal != null) {
            mDeviceId = terminal.getTerminal_id() + "";
        }
        mEmpty.setVisibility(View.GONE);
        dialog = getDialog(R.layout.progress, R.style.dialog, R.string.loading);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Expects extras with a tag string. Both AppMangerActivity tags reuse the passed list, and
        // the password variant also opens password settings at once. Any other tag loads the list
        // from the server behind the progress dialog.
        String tag = bundle.getString("tag");
        if (tag.equals("AppMangerActivity")) {
            mDownloadList = (List<AppMangerBean.AppsEntity>) bundle.getSerializable("mDownloadList");
        } else if (tag.equals("AppMangerActivityForPassword")) {
            mDownloadList = (List<AppMangerBean.AppsEntity>) bundle.getSerializable("mDownloadList");
            clickPassword();
        } else {
            if (dialog != null && !dialog.isShowing()) dialog.show();
            getListData();
        }
        mSwipeContainerDown.setOnRefreshListener(this);
        mSwipeContainerDown.setColorSchemeResources(R.color.translucent_bg, R.color
                .translucent_bg, R.color.translucent_bg, R.color.translucent_bg);//下拉刷新
        // The adapter is created only after the list is chosen above. Volley delivers answers on
        // the main thread after onCreate returns, so a getListData response always finds the
        // adapter in place.
        mDownloadAdapter = new AppLockListAdapter(this, mDownloadList,handler);
        mAppManagerDownload.setAdapter(mDownloadAdapter);
        regreshListReceiver = new RegreshListReceiver();
        // Registered here and unregistered in onDestroy, so refresh broadcasts are handled only
        // while the screen exists.
        initRegisterReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver();
        // Stops the queue's dispatchers so that no further queued requests are processed.
        mRequestQueue.stop();
    }

    @Override
    public void onBackPressed() {
        transferData();
        finish();
    }

    /**
     * Returns the current list, with every lock change the server confirmed, to the caller as
     * RESULT_OK. Both back paths call this before finish.
     */
    private void transferData() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("mDownloadList", (Serializable) mDownloadList);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
    }

    @OnClick(R.id.back_tv)
    void back() {
        transferData();
        finish();
    }

    @OnClick(R.id.password)
    void clickPassword() {
        Intent intent = new Intent(AppLockMangerActivity.this, ParentsPasswordSettingActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("tag", "AppLockMangerActivity");
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @OnClick(R.id.allOpenButton)
    void clickAllOpenButton() {
        // Does nothing when every app is already locked, which includes an empty list. The button
        // selection changes before the server answers.
        if(!allAppLockValid()){
            dialog.show();
            mAllCloseButton.setSelected(false);
            mAllOpenButton.setSelected(true);
            openAllAppLock();
        }
    }
    /**
     * Sends one entry per app with valid 1. For example, two apps give appmanages
     * [{"package_name":"a","valid":1},{"package_name":"b","valid":1}]. Without a device id the map
     * is empty, but the request is still sent.
     */
    private void openAllAppLock() {
            type = ALL_APP_LOCK;
            Map<String, String> map = new HashMap<String, String>();
            if (mDeviceId != null) {
                map.put("device_id", mDeviceId);
                JSONArray appMangerObj = new JSONArray();
                for (int i = 0; i < mDownloadList.size(); i++) {
                    try {
                        JSONObject appObj = new JSONObject();
                        appObj.put("package_name", mDownloadList.get(i).getPackage_name());
                        appObj.put("valid", 1);
                        appMangerObj.put(appObj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                map.put("appmanages", appMangerObj.toString());
            }
            requestData(UrlInterface.localDomain + "app/v1/appmanagepwd/set", map);
    }

    @OnClick(R.id.allCloseButton)
    void clickAllCloseButton() {
        if(!allAppLockInvalid()){
            mAllCloseButton.setSelected(true);
            mAllOpenButton.setSelected(false);
            dialog.show();
            closeAllAppLock();
        }
    }
    /**
     * True when no entry has valid "1". An empty list counts as all unlocked, and any value other
     * than "1" counts as unlocked here.
     */
    private boolean allAppLockInvalid(){
        for (int i = 0; i < mDownloadList.size(); i++) {
            AppMangerBean.AppsEntity appsEntity = mDownloadList.get(i);
            if(appsEntity.getValid().equals("1")){
                return false;
            }
        }
        return true;
    }
    /**
     * True when no entry has valid "0". An empty list counts as all locked, and any value other
     * than "0" counts as locked here.
     */
    private boolean allAppLockValid(){
        for (int i = 0; i < mDownloadList.size(); i++) {
            AppMangerBean.AppsEntity appsEntity = mDownloadList.get(i);
            if(appsEntity.getValid().equals("0")){
                return false;
            }
        }
        return true;
    }
    /**
     * Same as openAllAppLock, but with valid 0 for every package.
     */
    private void closeAllAppLock() {
        type = ALL_APP_UNLOCK;
        Map<String, String> map = new HashMap<String, String>();
        if (mDeviceId != null) {
            map.put("device_id", mDeviceId);
            JSONArray appMangerObj = new JSONArray();
            for (int i = 0; i < mDownloadList.size(); i++) {
                try {
                    JSONObject appObj = new JSONObject();
                    appObj.put("package_name", mDownloadList.get(i).getPackage_name());
                    appObj.put("valid", 0);
                    appMangerObj.put(appObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            map.put("appmanages", appMangerObj.toString());
        }
        requestData(UrlInterface.localDomain + "app/v1/appmanagepwd/set", map);
    }

    @OnClick(R.id.load)
    void clickmLoad() {
        if (dialog != null && !dialog.isShowing()) dialog.show();
        getListData();
    }

    @OnItemClick(R.id.app_manager_download)
    void clickmAllList(int position) {
    }

    /**
     * Posts only device_id. parseList handles the answer through the GETLIST branch.
     */
    private void getListData() {
        type = GETLIST;
        Map<String, String> map = new HashMap<String, String>();
        if (mDeviceId != null) {
            map.put("device_id", mDeviceId);
        }
        requestData(UrlInterface.URL_GET_APP_MANGER_LIST, map);
    }

    @Override
    public void onResponse(JSONObject jsonObject) {
        // The dialog is dismissed for every kind of answer before the switch on type.
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        Log.i("请求列表接口返回数据", jsonObject.toString());
        switch (type) {
            case GETLIST:
                mSwipeContainerDown.setRefreshing(false);
                parseList(jsonObject.toString());
                break;
            case ALL_APP_LOCK:
                // The server accepted the bulk lock, so every local flag becomes "1" and the whole
                // list redraws.
                dialog.dismiss();
                for (int i = 0; i < mDownloadList.size(); i++) {
                    mDownloadList.get(i).setValid("1");
                }
                mDownloadAdapter.notifyDataSetChanged();
                break;
            case ALL_APP_UNLOCK:
                dialog.dismiss();
                for (int i = 0; i < mDownloadList.size(); i++) {
                    mDownloadList.get(i).setValid("0");
                }
                mDownloadAdapter.notifyDataSetChanged();
                break;
            case APP_LOCK_VALID:
                dialog.dismiss();
                // A single toggle repaints only the stored button and updates the entry at the
                // stored position, without notifying the adapter.
                btn_app_lock_state.setBackgroundResource(R.drawable.btn_on);
                mDownloadList.get(position).setValid("1");
                break;
            case APP_LOCK_INVALID:
                dialog.dismiss();
                btn_app_lock_state.setBackgroundResource(R.drawable.btn_off);
                mDownloadList.get(position).setValid("0");
                break;
        }

    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // Single-app toggles have no branch here. A failed toggle only closes the dialog and
        // leaves the flag and button as they were.
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        switch (type) {
            case GETLIST:
                mSwipeContainerDown.setRefreshing(false);
                // A failed load swaps the list area for the empty view. A later successful
                // parseList makes the list visible again.
                mEmpty.setVisibility(View.VISIBLE);
                mSwipeContainerDown.setVisibility(View.GONE);
                break;
            case  ALL_APP_LOCK:
                Toast.makeText(mContext,"lock",Toast.LENGTH_SHORT).show();
                break;
            case  ALL_APP_UNLOCK:
                Toast.makeText(mContext,"unlock",Toast.LENGTH_SHORT).show();
                break;
        }
    }

    private void requestData(String url, Map<String, String> map) {
        // Snapshot of type for this request. The callbacks restore it before delegating, because a
        // request started in the meantime may have overwritten the field, and the answer would
        // otherwise reach the wrong branch.
        final int reqType = type;
        jsonPostRequest = new JsonPostRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                type = reqType;
                AppLockMangerActivity.this.onResponse(jsonObject);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                type = reqType;
                AppLockMangerActivity.this.onErrorResponse(volleyError);
            }
        }, map);
        // 15000 ms timeout, no retries and a backoff multiplier of 1.0, so a slow server yields
        // one error after 15 seconds.
        jsonPostRequest.setRetryPolicy(new DefaultRetryPolicy(1000 * 15, 0, 1.0f));
        mRequestQueue.add(jsonPostRequest);
    }

    //解析返回数据
    private void parseList(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response.toString());
            if (!jsonObject.isNull("signal_state")) {
                signal_state = jsonObject.optString("signal_state");
            }
            // A missing result object throws and lands in the catch. The catch shows the empty
            // view, just as any code other than 2000 does.
            JSONObject resultObj = jsonObject.getJSONObject("result");
            String code = resultObj.optString("code");
            if (!"2000".equals(code)) {
                mEmpty.setVisibility(View.VISIBLE);
            } else {
                mEmpty.setVisibility(View.GONE);
                mSwipeContainerDown.setVisibility(View.VISIBLE);
                Gson gson = new Gson();
                new TypeToken<AppMangerBean>() {
                }.getType();
                AppMangerBean jsonBean = gson.fromJson(response.toString(), AppMangerBean.class);
                List<AppMangerBean.AppsEntity> appsEntityLists = jsonBean.getApps();
                if (appsEntityLists.size() > 0) {
                    // Old entries are cleared only when the response has apps. An empty apps array
                    // keeps the previous list on screen.
                    if (mDownloadList != null && mDownloadList.size() > 0) {
                        mDownloadList.clear();
                    }
                    for (AppMangerBean.AppsEntity appsEntity : appsEntityLists) {
                        // Only entries whose showed_group is 9 or 5 are kept. For example, groups
                        // 9, 3 and 5 keep the first and third entries.
                        if ("9".equals(appsEntity.getShowed_group())) {
                            mDownloadList.add(appsEntity);
                        } else if ("5".equals(appsEntity.getShowed_group())) {
                            mDownloadList.add(appsEntity);
                        }
                    }
                    mDownloadAdapter.notifyData(mDownloadList);
                }
                mDownloadAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
            mEmpty.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 接收并处理列表刷新的通知
     */
    private void initRegisterReceiver() {
        // Covers the case where no receiver exists yet. onCreate already creates one before
        // calling here.
        if (regreshListReceiver == null) {
            regreshListReceiver = new RegreshListReceiver();
        }
        IntentFilter intentFilter = new IntentFilter("action_refresh_app_manger_list");
        registerReceiver(regreshListReceiver, intentFilter);
    }

    private void unregisterReceiver() {
        if (regreshListReceiver != null) {
            unregisterReceiver(regreshListReceiver);
        }
    }

    @Override
    public void onRefresh() {
        getListData();
    }

    /**
     * Reloads the list from the server each time the refresh action is broadcast while the
     * receiver is registered.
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
    private static long lastTm = 0;
    /**
     * Three minutes: 1000 * 60 * 3 = 180000 ms.
     */
    private final long INTERVAL_TM = 1000 * 60 * 3;
    private boolean isFinsh = true;
    /**
     * Rows report toggles here. The message's what carries the list position and its obj carries
     * the row's Button, and both are stored in fields for onResponse.
     */
    private Handler handler = new Handler() {

        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            position = msg.what;
            btn_app_lock_state = (Button)msg.obj;
            setAppLockInvalid();
        }
    };
    /**
     * Flips the lock of the app at position. valid changes only when the server answers, so the
     * second check still sees the old value and at most one request is sent. An entry with "1" is
     * unlocked, one with "0" is locked, and any other value sends nothing.
     */
    private void setAppLockInvalid(){
                dialog.show();
                appsEntity = mDownloadList.get(position);
                if(appsEntity.getValid().equals("1")){
                    closeAppLock(appsEntity);
                }
                if(appsEntity.getValid().equals("0")){
                    openApplock(appsEntity);
                }
    }
    private void setAppLockValid(){
                dialog.show();
                appsEntity = mDownloadList.get(position);
                openApplock(appsEntity);
    }

    /**
     * Builds a one-entry array with valid 1 for this package. The type APP_LOCK_VALID makes
     * onResponse turn btn_app_lock_state on and set the entry's flag to "1".
     */
    private void openApplock(AppMangerBean.AppsEntity appsEntity){
        type = APP_LOCK_VALID;
        Map<String, String> map = new HashMap<String, String>();
        if (mDeviceId != null) {
            map.put("device_id", mDeviceId);
                JSONArray appMangerObj = new JSONArray();
                try {
                    JSONObject appObj = new JSONObject();
                    appObj.put("package_name", appsEntity.getPackage_name());
                    appObj.put("valid", 1);
                    appMangerObj.put(appObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            map.put("appmanages", appMangerObj.toString());
        }
        requestData(UrlInterface.localDomain + "app/v1/appmanagepwd/set", map);
    }

    /**
     * Counterpart of openApplock with valid 0. On success, onResponse turns the button off and
     * sets the entry's flag to "0".
     */
    private void closeAppLock(AppMangerBean.AppsEntity appsEntity) {
        type = APP_LOCK_INVALID;
        Map<String, String> map = new HashMap<String, String>();
        if (mDeviceId != null) {
            map.put("device_id", mDeviceId);
                JSONArray appMangerObj = new JSONArray();
                try {
                    JSONObject appObj = new JSONObject();
                    appObj.put("package_name", appsEntity.getPackage_name());
                    appObj.put("valid", 0);
                    appMangerObj.put(appObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            map.put("appmanages", appMangerObj.toString());
        }
        requestData(UrlInterface.localDomain + "app/v1/appmanagepwd/set", map);
    }

}

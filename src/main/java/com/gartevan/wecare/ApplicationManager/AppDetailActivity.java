/*
 * Shows one app's details for a terminal device and sends install or uninstall commands for it.
 * onCreate reads the app entity, download flag and signal state from the launching intent, fills
 * the header with setAppInfo, then posts a detail request. Every Volley reply comes back to this
 * activity, and the shared type field decides whether it is parsed as detail data or a command
 * result. Tapping the state button sets type to the install or uninstall command, sometimes
 * through a confirm dialog that reaches doOperationDialog, and commandData posts it. A reply is
 * therefore read by whatever type was set last.
 */
package com.gartevan.wecare.ApplicationManager;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.gartevan.wecare.R;
import com.gartevan.wecare.WeCareActivity;
import com.gartevan.wecare.model.Terminal;
import com.gartevan.wecare.utils.JsonPostRequest;
import com.gartevan.wecare.utils.StrCheckTools;
import com.gartevan.wecare.utils.ToastUtil;
import com.gartevan.wecare.utils.Tools;
import com.gartevan.wecare.utils.UrlInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * Acts as both the success and the error listener for every request it posts.
 */
public class AppDetailActivity extends WeCareActivity  implements Response.Listener<JSONObject>, Response.ErrorListener{

    @Bind(R.id.back_tv)
    TextView mBackTv;
    @Bind(R.id.icon)
    ImageView mIcon;
    @Bind(R.id.state)
    TextView mState;
    @Bind(R.id.app_name)
    TextView mAppName;
    @Bind(R.id.type)
    TextView mType;
    @Bind(R.id.size)
    TextView mSize;
    @Bind(R.id.version)
    TextView mVersion;
    @Bind(R.id.app_state_lyt)
    RelativeLayout mAppStateLyt;
    @Bind(R.id.app_detial_gv)
    GridView mAppDetialGv;
    @Bind(R.id.app_detial_concent)
    TextView mAppDetialConcent;

    private RequestQueue mRequestQueue;
    private JsonPostRequest jsonPostRequest;
    private Dialog dialog;
    //1获取数据列表
    //19安装指令
    //20卸载指令
    private int type;
    private final int GETLIST = 1;
    private final int INSTALL = 19;
    private final int UNINSTALL = 20;
    /**
     * True when the intent says a download is running or after an accepted install command;
     * install() then only shows a notice and sends nothing.
     */
    private boolean isDownload=false;


    private String mPackageName;
    private String mDeviceId;
    private String mAppContent;
    /**
     * Only the value "2" lets install() send the command without asking for confirmation first.
     */
    private String signal_state;
    private AppMangerBean.AppsEntity mAppsEntity;
    /**
     * Image URLs from the detail reply; both the grid adapter and the column count read this list.
     */
    private List<String> mPic = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_detail);
        ButterKnife.bind(this);
        isDownload=getIntent().getBooleanExtra("isDownload",false);
        signal_state =getIntent().getStringExtra("signal_state");
        // The code below dereferences this entity at once, so the launching intent must carry it.
        mAppsEntity = (AppMangerBean.AppsEntity) getIntent().getSerializableExtra("AppsEntity");
        mPackageName=mAppsEntity.getPackage_name();
        Terminal terminal = mWeCareApp.getTerminal();
        if (terminal != null) {
            // Stays null when no terminal is known; commandData then posts without any parameters.
            mDeviceId = terminal.getTerminal_id()+"";
        }
        mRequestQueue = Volley.newRequestQueue(this);
        dialog= getDialog(R.layout.progress, R.style.dialog, R.string.empty);

        // The header is filled from intent data alone, before any network reply arrives.
        setAppInfo();
        getData();

    }

    @OnClick(R.id.back_tv)
    void back(){
        finish();
    }
    private void getData(){

        type=GETLIST;
        Map<String, String> map = new HashMap<>();
        // Without a package name the detail request is posted with an empty map.
        if (mPackageName!=null) {
            map.put("package_name", mPackageName);
        }
        requestData(UrlInterface.URL_GET_APP_DETAIL, map);

    }
    private void requestData(String url, Map<String, String> map) {

        // Only the detail request shows the progress dialog; install and uninstall commands post
        // without it.
        if (dialog != null && !dialog.isShowing() && type == GETLIST) {
            dialog.show();
        }
        jsonPostRequest = new JsonPostRequest(url, this, this, map);
        mRequestQueue.add(jsonPostRequest);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mRequestQueue != null) {
            // Stops the queue's dispatching when the activity is destroyed.
            mRequestQueue.stop();
        }
    }
    @Override
    public void onErrorResponse(VolleyError volleyError) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        ToastUtil.show(this, R.string.net_error);
    }

    @Override
    public void onResponse(JSONObject jsonObject) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        try{
            // Dispatch depends on the type set by the latest request, not on anything in the reply
            // itself.
            switch (type){
                case GETLIST:
                    Log.i("应用详情接口返回数据",jsonObject.toString());
                    // Success is code "2000" inside the result object; getJSONObject throws when
                    // result is absent, and the catch below swallows that.
                    if("2000".equals(jsonObject.getJSONObject("result").optString("code")) && type==GETLIST){
                        mAppContent=jsonObject.optString("introduce");
                        // getJSONArray throws when images is missing, which skips setAppDetail;
                        // otherwise each URL is appended to mPic.
                        JSONArray jsonArray =jsonObject.getJSONArray("images");
                        if(jsonArray.length()>0){
                            for (int i=0;i<jsonArray.length();i++) {
                                mPic.add(jsonArray.getString(i));

                            }
                        }
                        setAppDetail();
                    }
                    break;
                case INSTALL:
                    parseInstallData(jsonObject.toString());
                    break;
                // Both command replies use the same parser, which checks type itself to pick the
                // install or uninstall outcome.
                case UNINSTALL:
                    parseInstallData(jsonObject.toString());
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void setAppInfo(){
        String iconPath = mAppsEntity.getLogo();
        String apkName=mAppsEntity.getName();
        String type=mAppsEntity.getGroup();
        // The size string is parsed as a long here, outside the try below, so a non-numeric size
        // throws.
        String size= Tools.FormetFileSize(Long.valueOf(mAppsEntity.getSize()));
        String version =mAppsEntity.getEdition();
        Glide.with(this)
                .load(iconPath)
                .placeholder(R.drawable.app_manager_icon_deful)
                .into(mIcon);
        mAppName.setText(apkName);
        mType.setText(type);
        mSize.setText(size);
        mVersion.setText("版本"+version);
        /**
         * 蓝色         : 下载安装
         * 橙色/灰色 : 卸载中/卸载
         * 橙色/灰色 : 下载安装中/已安装
         */
        try {
            // Both color lists are built from XML drawables; a parse failure is caught and leaves
            // mState unstyled.
            XmlPullParser xml_bj = this.getResources().getXml(R.drawable.app_manger_txt_bg);
            XmlPullParser xml_bj2 = this.getResources().getXml(R.drawable.app_manger_txt_bg2);
            ColorStateList colorState = ColorStateList.createFromXml(this.getResources(), xml_bj);
            ColorStateList colorState2= ColorStateList.createFromXml(this.getResources(), xml_bj2);

             /*状态
             * 1 已安装 (立即卸载)
             * 2 已上传//后台已安装未安装(下载应用)
             * 3 已安装(下载中)
             * 4 卸载中
             * */
            switch (mAppsEntity.getState()){
                // States 1 and 4 use the second background and color list, 2 and 3 the first; the
                // in-progress states 3 and 4 are also marked selected. Any other state leaves the
                // button unchanged.
                case "1":
                    mState.setBackgroundResource(R.drawable.app_item_btn_bg2);
                    mState.setTextColor(colorState2);
                    mState.setSelected(false);
                    mState.setText("卸载");
                    break;
                case "2":
                    mState.setBackgroundResource(R.drawable.app_item_btn_bg);
                    mState.setTextColor(colorState);
                    mState.setSelected(false);
                    mState.setText("下载");
                    break;
                case "3":
                    mState.setBackgroundResource(R.drawable.app_item_btn_bg);
                    mState.setTextColor(colorState);
                    mState.setSelected(true);
                    mState.setText("下载安装中");
                    break;
                case "4":
                    mState.setBackgroundResource(R.drawable.app_item_btn_bg2);
                    mState.setTextColor(colorState2);
                    mState.setSelected(true);
                    mState.setText("卸载中");
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // The state is read at click time, so once a command changes it to 3 or 4, further taps do
        // nothing.
        mState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch(mAppsEntity.getState()){
                    case "2":
                        install();
                        break;
                    case "1":
                        uninstall();
                        break;
                }
            }
        });
    }

    private void install(){
        type=INSTALL;
        // While a download is running, only an informational dialog is shown and no command is
        // sent.
        if(isDownload){
            showRemindUnchoiceDialog(R.string.warm_prompt, R.string.app_download_ing);
        }else{
            // Any value other than "2" needs the user's confirmation, which reaches commandData
            // through doOperationDialog; "2" sends the command at once.
            if(!signal_state.equals("2")){
                showOperationRemindDialog(R.string.warm_prompt, R.string.app_signal_state);
            }else{
                commandData();
            }
        }


    }
    private void uninstall(){
        type=UNINSTALL;
        // Uninstall always asks for confirmation first.
        showOperationRemindDialog(R.string.warm_prompt, R.string.app_uninstall_ing);

    }
    @Override
    public void doOperationDialog() {
        super.doOperationDialog();
        // type was set by install or uninstall before the dialog opened, so this posts the
        // matching command.
        commandData();
    }
    private void commandData(){
        Map<String, String> map = new HashMap<>();
        if (mDeviceId!= null) {
            map.put("package_name", mAppsEntity.getPackage_name());
            // command carries the numeric type, 19 or 20, and the response handling keys on the
            // same field.
            map.put("command", type+"");//19安装 20卸载
            map.put("type", mAppsEntity.getType());//0预装应用） 1：商城应用）
            map.put("device_id", mDeviceId);

        }
        requestData(UrlInterface.URL_GET_APP_COMMAND, map);
    }

    private void setAppDetail() {
        // The introduce text goes through StrCheckTools.replaceString before it is displayed.
        mAppDetialConcent.setText(StrCheckTools.replaceString(mAppContent));
        ImageAdapter imageAdapter = new ImageAdapter(this);
        mAppDetialGv.setAdapter(imageAdapter);
        setGridViewLay();
    }

    private void setGridViewLay(){
        int size = mPic.size();
        int length = 150;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density;
        // Sizes the grid to hold every image in one row. Example: 3 images at density 2.0 give
        // (int)(3*154*2)+20 = 944 px of width, and itemWidth is 150*2 = 300 px.
        int gridviewWidth = (int) (size * (length + 4) * density)+20;
        int itemWidth = (int) (length * density);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                gridviewWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        mAppDetialGv.setLayoutParams(params);
        mAppDetialGv.setColumnWidth(itemWidth);
        mAppDetialGv.setHorizontalSpacing(20);
        mAppDetialGv.setStretchMode(GridView.NO_STRETCH);
        // One column per image with no stretching keeps the grid to a single horizontal row.
        mAppDetialGv.setNumColumns(size);
    }
    /**
     * Serves mPic as grid cells, loading each URL into a recycled image view.
     */
    private class ImageAdapter extends BaseAdapter {


        private Context mContext;

        public ImageAdapter(Context c) {
            mContext = c;
        }

        @Override
        public int getCount() {
           return mPic.size();
        }

        @Override
        public Object getItem(int position) {
            return mPic.get(position);
        }

        @Override
        public long getItemId(int position) {

            // Item ids are not used, so every position reports 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder = null;
            // A new row is inflated only when nothing is recycled; the holder in its tag lets
            // reused rows skip findViewById.
            if (convertView == null) {
                holder = new Holder();
                convertView = LayoutInflater.from(AppDetailActivity.this).inflate(
                        R.layout.app_manager_detail_item, null);
                holder.mImageView = (ImageView) convertView.findViewById(R.id.itemview);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            // Glide loads into the holder's view on every call, replacing any earlier request on a
            // recycled view.
            Glide.with(AppDetailActivity.this)
                    .load(mPic.get(position))
                    .placeholder(R.drawable.app_manager_detail_defl)
                    .into(holder.mImageView);
            return convertView;
        }

    }

    /**
     * Caches a row's image view in the row tag.
     */
    class Holder {
        ImageView mImageView;
    }
    /**
     * Applies the result of an install or uninstall command to the button and the entity's state.
     */
    private void parseInstallData(String response) {
        Log.i("安装卸载数据列表",response.toString());
        try {
            JSONObject jsonObject = new JSONObject(response.toString());
            // Returns silently when result is missing or its code is not "2000".
            if (jsonObject.isNull("result") || !"2000".equals(jsonObject.getJSONObject("result").optString("code"))) {
                return;
            }
            if (!jsonObject.isNull("power_state")) {
                String s=jsonObject.optString("power_state");
                int state=-1;
                // Maps power_state "0" to 1, which shows the toast, and "1" to 0, which marks the
                // command as started; any other value stays -1 and does nothing.
                switch(s){
                    case "0":
                        state = 1;
                        break;

                    case "1":
                        state = 0;
                        break;
                }
                switch(state){
                    case 0:
                        // Changing mAppsEntity's state here also changes what the next button tap
                        // does.
                        if(type==INSTALL){
                            isDownload=true;
                            mState.setSelected(true);
                            mState.setText("下载安装中");
                            mAppsEntity.setState("3");
                        }else if(type==UNINSTALL){
                            // Clearing the flag lets a later install go through instead of only
                            // showing the download notice.
                            isDownload=false;
                            mAppsEntity.setState("4");
                            mState.setSelected(true);
                            mState.setText("卸载中");

                        }
                            mState.setSelected(true);
                        break;

                    case 1:
                        ToastUtil.show(this,R.string.app_toast_1);
                        break;
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }
}

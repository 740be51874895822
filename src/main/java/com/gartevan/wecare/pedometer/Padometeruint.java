/*
 * Shows the user's pedometer history as a calorie bar chart, with step, distance and calorie
 * totals, and lets the user share a weekly calorie total. onCreate posts a date range for the
 * terminal's IMEI to the server through FindAsyncTask, which parses the reply on a background
 * thread into the first and options fields and the z-prefixed totals. The task hands the totals to
 * mHandlers for the text line and rebuilds the chart in onPostExecute. onClick later sums the last
 * values of first for the share text built in showShare.
 */
package com.gartevan.wecare.pedometer;

import com.gartevan.wecare.utils.UrlInterface;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeDemo;

import com.gartevan.wecare.R;
import com.gartevan.wecare.WeCareActivity;
import com.gartevan.wecare.database.SQLPedometerSportDataImpl;
import com.gartevan.wecare.model.PedometerSportDataBean;
import com.gartevan.wecare.model.Terminal;
import com.gartevan.wecare.utils.HttpUtils;
import com.gartevan.wecare.utils.SetupData;
import com.gartevan.wecare.utils.Tools;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for pedometer results; chart data is held in fields that FindAsyncTask fills and the UI
 * thread reads.
 */
public class Padometeruint extends WeCareActivity implements
        View.OnClickListener {
    static Calendar calendar;
    /**
     * Message code that FindAsyncTask sends to mHandlers once the totals are parsed.
     */
    private static final int handler_step = 5;
    public static String[] LABLE_TEXT = {};
    public static String[] time;
    /**
     * Calories per day, in the order returned by the server; replaced wholesale by each successful
     * query.
     */
    private double[] first = {};
    /**
     * Second chart series; nothing here fills it, so the chart gets an empty array.
     */
    private double[] second = {};
    /**
     * Bar labels; after a query it holds a leading empty label and then one date label per entry
     * of first, so it is one element longer than first.
     */
    private List<String> options = new ArrayList<String>();
    private Terminal terminal = null;
    private BarChartView view;
    private LinearLayout layoutViewContent;
    private boolean isSingleView;
    private SimpleDateFormat sdf = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");
    final Calendar c = Calendar.getInstance();
    int num = 0;

    private Button btn_back;
    private Button btn_share;
    private Dialog dialog;

    String SavePath;
    String filepath;
    File file;
    String user;

    int count;

    int value;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Terminal, database helper and setup data must be assigned before initListData, which
        // reads the terminal IMEI and queries through sqlImpl.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inut_map);
        isSingleView = true;
        terminal = mWeCareApp.getTerminal();
        sqlImpl = new SQLPedometerSportDataImpl(this);
        mSetupData = SetupData.getSetupData(this);
        initListData();
        getIntent();
        user = terminal.getUser_id();
        Log.i("terminal.getUser_id()", "==========terminal.getUser_id()=============="
                + terminal.getUser_id());
        JSONObject json = new JSONObject();
        try {
            Log.i("terminal.getUser_id()", "==========terminal.getUser_id()=============="
                    + terminal.getUser_id());
            json.put("imei", terminal.getTerminal_imei());
            Date d = new Date();
            // The request range ends now and, after the edits below, begins at midnight 28 days
            // earlier.
            json.put("endDate", sdf.format(d));
            Log.i("sdf.format(d)", "===============sdf.format(d)==================="
                    + sdf.format(d));
            // Date normalises an out-of-range day of month, so on the 10th this becomes day -18
            // and rolls back into the previous month.
            d.setDate(d.getDate() - 28);
            d.setHours(0);
            d.setMinutes(0);
            d.setSeconds(0);
            json.put("beginDate", sdf.format(d));
            Log.i("terminal.getUser_id()", "==========terminal.getUser_id()=============="
                    + terminal.getUser_id());
            // The loading dialog is shown and the query started only when a connection type is
            // reported; otherwise a toast is shown and the chart below stays empty.
            if (HttpUtils.getConnectedType(getApplicationContext()) != -1) {
                if (null == dialog) {
                    dialog = getDialog(R.layout.progress, R.style.dialog,
                            R.string.loading);
                }
                dialog.show();
                new FindAsyncTask(this).executeOnExecutor(mWeCareApp.exec,
                        json);
            } else {
                Toast.makeText(getApplicationContext(),
                        getString(R.string.network_unavailable),
                        Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An initial chart is built from the still-empty arrays so the layout is filled before the
        // query result replaces it in onPostExecute.
        layoutViewContent = (LinearLayout) findViewById(R.id.barview_content);
        layoutViewContent.removeAllViews();
        Collections.sort(options);
        view = new BarChartView(this, isSingleView);
        view.initData(first, second, options, "");
        layoutViewContent.addView(view.getBarChartView());

        dateToWeek(new Date());

        btn_back = (Button) findViewById(R.id.padometer_back);
        btn_share = (Button) findViewById(R.id.padometer_share);
        btn_share.setOnClickListener(this);
        btn_back.setOnClickListener(this);
    }

    /**
     * Returns the external storage root, or an empty string when storage is not mounted, which
     * turns the share path built in onClick into a path from the filesystem root.
     */
    private String getSDCardPath() {
        File sdcardDir = null;
        // 判断SDCard是否存在
        boolean sdcardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (sdcardExist) {
            sdcardDir = Environment.getExternalStorageDirectory();
        }
        return sdcardDir == null ? "" : sdcardDir.toString();
    }

    JSONArray jarray;
    String dt;
    String bdate;
    String edate;

    private List<PedometerSportDataBean> list;

    private SetupData mSetupData;
    PopupWindow popupwindow;
    private SQLPedometerSportDataImpl sqlImpl;
    private String pedometer_userId = "";

    String times;
    private TextView zclo;
    int zsteps;
    double zlis;
    int zclos;
    int clo;

    /**
     * Returns the dates around the start of the week of the given date, sorted.
     */
    public static List<Date> dateToWeek(Date mdate) {
        // getDay is 0 for Sunday, so subtracting that many days gives the Sunday of the same week
        // at the same time of day; for a Wednesday b is 3.
        int b = mdate.getDay();
        List<Date> list = new ArrayList<Date>();
        // The day products stay within int range here (at most 6 days in this line and 15 in the
        // loops below), so no long arithmetic is needed.
        Long fTime = mdate.getTime() - b * 24 * 3600000;
        // Adds the start-of-week day and the 14 following days.
        for (int i = 0; i < 15; i++) {
            Date fdate = new Date();
            fdate.setTime(fTime + (i * 24 * 3600000));
            list.add(i, fdate);
        }
        // Adds the 15 days before the start of week; with the first loop that is 30 dates, which
        // the sort puts in time order.
        for (int i = 1; i < 16; i++) {
            Date fdate = new Date();
            fdate.setTime(fTime - (i * 24 * 3600000));
            list.add(i, fdate);
        }
        Collections.sort(list);
        return list;
    }

    /**
     * Configures the share sheet with the app's title, link and a text made of two template
     * strings around the weekly calorie total in value. A null platform leaves the choice of
     * target to the user, and silent is passed through to the share library.
     */
    private void showShare(boolean silent, String platform) {
        final OnekeyShare oks = new OnekeyShare();
        oks.setNotification(R.drawable.logo, getString(R.string.app_name));
        oks.setTitle(getString(R.string.share_title));
        oks.setTitleUrl("http://www.appmaker.example/app.html");
        String shareStr = getString(R.string.weibosdk_demo_share_text_template_3);
        String shareStri = getString(R.string.weibosdk_demo_share_text_template_4);
        oks.setText(shareStr + value + shareStri);
        oks.setUrl("http://www.appmaker.example/app.html");
        oks.setSite(getString(R.string.app_name));
        oks.setSiteUrl("http://www.appmaker.example/app.html");
        oks.setVenueName(getString(R.string.app_name));
        oks.setVenueDescription(getString(R.string.share_description));
        oks.setSilent(silent);
        if (platform != null) {
            oks.setPlatform(platform);
        }

        oks.setDialogMode();
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo());
        oks.show(this);
    }

    /**
     * Reads the locally stored pedometer user id keyed by the terminal IMEI and loads that user's
     * stored records into list.
     */
    private void initListData() {
        pedometer_userId = mSetupData.read("pedometer_userId_"
                + terminal.getTerminal_imei());
        list = sqlImpl.queryListByUserId(pedometer_userId);
    }

    /**
     * Same request as in onCreate but starting 27 days back, with no loading dialog and no message
     * when offline; failures are swallowed.
     */
    private void getDataFromServer() {
        JSONObject json = new JSONObject();
        try {
            json.put("imei", terminal.getTerminal_imei());
            Date d = new Date();
            json.put("endDate", sdf.format(d));
            Log.i("sdf.format(d)", "===============sdf.format(d)==================="
                    + sdf.format(d));
            d.setDate(d.getDate() - 27);
            d.setHours(0);
            d.setMinutes(0);
            d.setSeconds(0);
            json.put("beginDate", sdf.format(d));
            Log.i("sdf.format(d)", "===============sdf.format(d)==================="
                    + sdf.format(d));
            if (HttpUtils.getConnectedType(getApplicationContext()) != -1) {
                new FindAsyncTask(this).executeOnExecutor(mWeCareApp.exec,
                        json);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.padometer_back:
                this.finish();
                break;
            case R.id.padometer_share:
                // The share button is disabled when there is no active network and enabled again
                // once one is found.
                ConnectivityManager manager = (ConnectivityManager) getApplicationContext()
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkinfo = manager.getActiveNetworkInfo();
                // 没有任何网络
                if (networkinfo == null) {
                    Toast.makeText(this, R.string.network_unavailable,
                            Toast.LENGTH_LONG).show();
                    btn_share.setClickable(false);
                } else {
                    btn_share.setClickable(true);
                    Log.i("first.length", "==========first.length======="
                            + first.length);
                    // value is an int, so each compound addition truncates: with first ending in
                    // 100.5 and 200.7 the result is 300, not 301.2.
                    count = 0;
                    value = 0;
                    // sum of the last (up to) seven values
                    for (int i = first.length - 1; i >= 0; i--) {
                        value += first[i];
                        count = count + 1;
                        if (count >= 7) {
                            break;
                        }
                    }
                    System.out.println(count);
                    SavePath = getSDCardPath() + "/AndyDemo/ScreenImage";
                    filepath = SavePath + "/Screen_1.jpg";
                    new File(filepath);

                    MobclickAgent.onEvent(this,getString(R.string.MainActivity_myshare));
                    // Closes any popup still open so it does not overlap the share dialog.
                    if (popupwindow != null && popupwindow.isShowing()) {
                        popupwindow.dismiss();
                    }
                    showShare(false, null);
                }
                break;
        }
    }

    /**
     * 查询异步类
     *
     */
    class FindAsyncTask extends AsyncTask<JSONObject, Integer, JSONObject> {
        private Context mContext;

        public FindAsyncTask(Context mContent) {
            this.mContext = mContent;
        }

        @Override
        protected JSONObject doInBackground(JSONObject... params) {
            JSONObject result = HttpUtils
                    .postUrlEncodedFormEntityJson(
                            mContext,
                            UrlInterface.URL_PEDOMETER_FIND_DATA,
                            params[0]);
            try {
                if (null != result) {
                    int state = result.getInt("state");
                    if (0 == state) {
                        jarray = result.getJSONArray("data");
                        Log.i("jarray",
                                "===================jarray==================="
                                        + jarray);
                        // Leading zero-calorie entries are dropped until the first non-zero one;
                        // later zeros are kept. Calories 0, 0, 50, 0, 30 give first = 50, 0, 30.
                        boolean isFilter = true;
                        List<PedometerSportDataBean> list2 = new ArrayList<PedometerSportDataBean>();
                        options.clear();
                        // The empty first label lines up the labels with the bars, which start
                        // after it.
                        options.add("");
                        for (int i = 0; i < jarray.length(); i++) {
                            JSONObject obj = jarray.getJSONObject(i);
                            PedometerSportDataBean bin = new PedometerSportDataBean();
                            bin.setCalorie(obj.getInt("calorie"));
                            // skip leading entries with zero calories
                            if((bin.getCalorie()==0)&&isFilter){

                            }else{
                                isFilter = false;
                                bin.setCreateTime(obj.getLong("createTime"));
                                bin.setStepNumber(obj.getInt("stepNum"));
                                bin.setUserId(obj.getString("userId"));
                                bin.setCalorie(obj.getInt("calorie"));
                                bin.setMeter(obj.getInt("li"));
                                list2.add(bin);
                            }

                        }
                        first = new double[list2.size()];
                        for (int i = 0; i < (list2.size()); i++) {
                            first[i] = list2.get(i).getCalorie();
                            String bdates = Tools.dateToStr(list2.get(i).getCreateTime()," MM/dd ");
                            options.add(bdates);
                        }
                        // Totals come from the first element of sumdata; cal, li and step map to
                        // zclos, zlis and zsteps.
                        JSONObject sumdata = result.getJSONArray("sumdata").getJSONObject(0);
                        zclos = sumdata.getInt("cal");
                        Log.i("zclos", "================zclos=====================" + zclos);
                        zlis = sumdata.getInt("li");
                        Log.i("zlis", "================zlis=====================" + zlis);
                        zsteps = sumdata.getInt("step");
                        Log.i("zsteps", "================zsteps=====================" + zsteps);
                        // The text view is updated through the handler because this method runs on
                        // a background thread.
                        Message msg = mHandlers.obtainMessage();
                        msg.what = handler_step;
                        mHandlers.sendMessage(msg);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                dismissDialog();
                return null;
            }
            dismissDialog();
            // The request object itself is returned as a success marker, including when the reply
            // was null or its state was non-zero.
            return params[0];
        }

        private void dismissDialog() {
            if (null != dialog && dialog.isShowing()) {
                dialog.dismiss();
            }

        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            if (null != result) {
                isSingleView = true;
                System.out.println(options.size() + "@@@@@@@@@ "
                        + first.length);
                layoutViewContent.removeAllViews();
                view = new BarChartView(Padometeruint.this, isSingleView);
                view.initData(first, second, options, "");
                // Shows only the last five bars in view: with eight entries the visible range is
                // 3.0 to 8.0, and with five or fewer it is 0.0 to 5.0.
                if(first.length>5){
                    Log.i("first.length", "===========first.length1111111111======================"+first.length);
                    layoutViewContent.addView(view.getBarChartView(first.length-5.0,
                            first.length));
                }else{
                    layoutViewContent.addView(view.getBarChartView(0.0,
                            5.0));
                }
            }
        }
    }

    /**
     * Created during activity construction, so its messages are handled on the UI thread, where
     * views may be touched.
     */
    private Handler mHandlers = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case handler_step:
                    zclo = (TextView) findViewById(R.id.zclo);
                    String wei_paces = getString(R.string.wei_paces);
                    String paces = getString(R.string.paces);
                    String wei_km = getString(R.string.wei_km);
                    String km = getString(R.string.km);
                    String wei_calorie = getString(R.string.wei_calorie);
                    String calorie = getString(R.string.calories);
                    // Builds one line of HTML with each total in a highlight colour between its
                    // label and unit strings; zlis is a double, so distance shows with a decimal
                    // such as 12.0.
                    zclo.setText(Html
                            .fromHtml(wei_paces
                                    + "<font color='#ea669b'>" + zsteps
                                    + paces
                                    + "</font>"
                                    + wei_km
                                    + "<font color='#ea669b'>"
                                    + zlis
                                    + km
                                    + "</font>"
                                    + wei_calorie
                                    + "<font color='#ea669b'>"
                                    + zclos
                                    + calorie
                                    + "</font>"
                            ));
                    Log.i("zclo",
                            "================zclo====================="
                                    + zclo.toString());
                    break;
                default:
                    break;
            }
        }
    };

}

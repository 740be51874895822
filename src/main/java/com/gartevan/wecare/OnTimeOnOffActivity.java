/*
 * Shows and edits a terminal's scheduled power-on and power-off times, keeping a local database
 * copy in step with the server. On start the two rows are filled from the database for the current
 * child_id; then, if a network is up, InitAsyncTask fetches the server values, stores them with
 * initAdds, and doMessage re-reads the database on what_2. Tapping a row opens TimeSettingActivity
 * for a time and repeat days, and tapping a switch or returning OK from that screen calls updata.
 * updata posts the change through SubmitAsyncTask, which saves it locally only when the server's
 * state is 0, and doMessage reloads the rows on what_3. Both tasks run on the serial executor.
 */
package com.gartevan.wecare;

import com.gartevan.wecare.utils.UrlInterface;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gartevan.wecare.database.SQlOnTimeOnoffImpl;
import com.gartevan.wecare.model.OnTimeOnoff;
import com.gartevan.wecare.model.Terminal;
import com.gartevan.wecare.utils.HttpUtils;
import com.gartevan.wecare.utils.Tools;
import com.gartevan.wecare.view.DaysOfWeek;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 远程定时开关机设置
 */
public class OnTimeOnOffActivity extends WeCareActivity implements View.OnClickListener {

    /**
     * Message codes sent from the two tasks' onPostExecute and dispatched in doMessage: what_2
     * after the initial fetch, what_3 after a submit.
     */
    private final int			what_2		= 2;
    private final int			what_3		= 3;
    RelativeLayout				on_layout;
    RelativeLayout				off_layout;
    TextView					on_title;
    CheckBox					on_switch;
    TextView					on_summary;
    TextView					off_title;
    CheckBox					off_switch;
    TextView					off_summary;
    ImageButton					back;
    TextView					title;
    /**
     * Stays null when the app has no terminal, and then initData, updata and doMessage skip all
     * database and network work.
     */
    String						child_id							= null;
    /**
     * Last numeric week values read in initViewData. They are passed to TimeSettingActivity and
     * reused when a switch is toggled, so a toggle keeps the current repeat days. They stay 0
     * until a numeric value is read.
     */
    int							startupRepeatDays					= 0;
    int							shutdownRepeatDays					= 0;

    // 手机实际显示需要
    DaysOfWeek					startupDaysOfWeek					= null;
    DaysOfWeek					shutdownDaysOfWeek					= null;
    /**
     * One database helper for the whole screen, handed to both task types so their reads and
     * writes go through the same object.
     */
    SQlOnTimeOnoffImpl			mSQlOnTimeOnoff;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ontime_on_off);
        overridePendingTransition(R.anim.inuptodown, R.anim.invariant_anim);// 加入动画
        // The helper is created before initData runs in onStart, which reads the cached rows
        // through it.
        mSQlOnTimeOnoff = new SQlOnTimeOnoffImpl(getApplicationContext());
        Terminal terminal = mWeCareApp.getTerminal();
        if (terminal != null) {
            child_id = String.valueOf(terminal.getTerminal_id());
        }
        initView();
    }

    private void initView() {
        back = (ImageButton) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);
        back.setOnClickListener(this);
        on_layout = (RelativeLayout) findViewById(R.id.on_layout);
        on_title = (TextView) findViewById(R.id.on_title);
        on_summary = (TextView) findViewById(R.id.on_summary);
        on_switch = (CheckBox) findViewById(R.id.on_switch);

        off_layout = (RelativeLayout) findViewById(R.id.off_layout);
        off_title = (TextView) findViewById(R.id.off_title);
        off_summary = (TextView) findViewById(R.id.off_summary);
        off_switch = (CheckBox) findViewById(R.id.off_switch);

        on_layout.setOnClickListener(this);
        off_layout.setOnClickListener(this);
        on_switch.setOnClickListener(this);
        off_switch.setOnClickListener(this);
    }

    /**
     * Applies each record to one row: type "1" fills the startup row and type "2" the shutdown
     * row, so a later record of the same type overwrites an earlier one. The time text is always
     * set, but the repeat days and summary change only when week is numeric, and the switch
     * changes only for operate_type "1" or "2". For example, week "31" sets startupRepeatDays to
     * 31 and the summary comes from DaysOfWeek(31).
     */
    private void initViewData(List<OnTimeOnoff> onTimeOnoffs) {
        if (onTimeOnoffs != null && onTimeOnoffs.size() > 0) {
            for (Iterator<OnTimeOnoff> iterator = onTimeOnoffs.iterator(); iterator.hasNext();) {
                OnTimeOnoff onTimeOnoff = iterator.next();

                String type = onTimeOnoff.getType();// 1开机 2关机
                String operate_type = onTimeOnoff.getOperate_type();// 1开
                                                                    // 2关
                String week = onTimeOnoff.getWeek();
                String time = onTimeOnoff.getTime();// hh:mm
                if ("1".equals(type)) {// 开机
                    if (Tools.isNumeric(week)) {
                        startupRepeatDays = Integer.parseInt(week);// 重复

                        if (startupDaysOfWeek != null) {
                            startupDaysOfWeek.setmDays(startupRepeatDays);
                        } else {
                            startupDaysOfWeek = new DaysOfWeek(startupRepeatDays);
                        }
                        String startupSummary = startupDaysOfWeek.toString(getApplicationContext(), true);
                        on_summary.setText(startupSummary);
                    }
                    on_title.setText(time);

                    if ("1".equals(operate_type)) {
                        on_switch.setChecked(true);
                    } else if ("2".equals(operate_type)) {
                        on_switch.setChecked(false);
                    }
                } else if ("2".equals(type)) {// 关机
                    if (Tools.isNumeric(week)) {
                        shutdownRepeatDays = Integer.parseInt(week);

                        if (shutdownDaysOfWeek != null) {
                            shutdownDaysOfWeek.setmDays(shutdownRepeatDays);
                        } else {
                            shutdownDaysOfWeek = new DaysOfWeek(shutdownRepeatDays);
                        }
                        String shutdownSummary = shutdownDaysOfWeek.toString(getApplicationContext(), true);
                        off_summary.setText(shutdownSummary);
                    }
                    off_title.setText(time);

                    if ("1".equals(operate_type)) {
                        off_switch.setChecked(true);
                    } else if ("2".equals(operate_type)) {
                        off_switch.setChecked(false);
                    }
                }
            }
        }
    }

    /**
     * Shows the cached rows at once, then refreshes from the server. With no network only the
     * cached values appear and a toast is shown.
     */
    private void initData() {
        if (child_id != null) {
            ArrayList<OnTimeOnoff> onTimeOnoffs = mSQlOnTimeOnoff.findOnTimeOnoffs(child_id);
            if (onTimeOnoffs != null && onTimeOnoffs.size() > 0) {
                initViewData(onTimeOnoffs);
            }

            try {
                JSONObject json = new JSONObject();
                json.put("child_id", child_id);
                if (HttpUtils.getConnectedType(getApplicationContext()) != -1) {
                    // The refresh and the saves run one at a time (SERIAL_EXECUTOR), so a refresh that read the
                    // server's old times can't store them over a save.
                    new InitAsyncTask(mSQlOnTimeOnoff).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, json);
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.network_unavailable),
                            Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                Log.e("tag", "OnTimeOnOffActivity JSONException", e);
            }

        }
    }

    /**
     * flag keeps the outcome of initAdds, which is only logged.
     */
    class InitAsyncTask extends AsyncTask<JSONObject, Integer, JSONObject> {
        boolean				flag	= false;
        SQlOnTimeOnoffImpl	mSQlOnTimeOnoff;

        public InitAsyncTask(SQlOnTimeOnoffImpl mSQlOnTimeOnoff) {
            super();
            this.mSQlOnTimeOnoff = mSQlOnTimeOnoff;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so the helper exists before the
            // background save.
            if (mSQlOnTimeOnoff == null) {
                mSQlOnTimeOnoff = new SQlOnTimeOnoffImpl(getApplicationContext());
            }
        }

        @Override
        protected JSONObject doInBackground(JSONObject... params) {
            // A null result means the request failed. Only a reply whose state is 0 is parsed and
            // stored.
            JSONObject result = HttpUtils.postUrlEncodedFormEntityJson(getApplicationContext(),
                    UrlInterface.URL_INITONTIMEONOFF, params[0]);
            if (result != null) {
                int state = result.optInt("state");
                if (state == 0) {
                    // For a non-null reply, jsonToOnTimeOnoffs always returns two records, startup
                    // then shutdown, so both rows are stored together.
                    List<OnTimeOnoff> list = jsonToOnTimeOnoffs(result);
                    if (list != null && list.size() > 0) {
                        flag = mSQlOnTimeOnoff.initAdds(list, child_id);
                        if (flag) {
                            Log.i("tag", "远程定时开关机初始化数据保存成功");
                        } else {
                            Log.i("tag", "远程定时开关机初始化数据保存失败");
                        }
                    }
                }
            } else {
                result = null;
            }
            return result;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            Log.i("tag", "result= " + result + " ----");
            // The result is sent even when null; doMessage then does nothing for it.
            mHandler.sendMessage(mHandler.obtainMessage(what_2, result));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so the rows are re-read from the database and refreshed from the
        // server whenever the screen becomes visible again.
        initData();// 初始化数据
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // Uses the reverse of the opening animation set in onCreate.
        overridePendingTransition(R.anim.invariant_anim, R.anim.outdowntoup);// 加入动画
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // The intent is filled and started only in the two row cases; the other cases ignore it.
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), TimeSettingActivity.class);
        String time = null;
        switch (v.getId()) {
            case R.id.back:
                MobclickAgent.onEvent(this, getString(R.string.OnTimeOnOffActivity_back));
                finish();
                overridePendingTransition(R.anim.invariant_anim, R.anim.outdowntoup);// 加入动画
                break;
            case R.id.on_layout:
                MobclickAgent.onEvent(this, getString(R.string.OnTimeOnOffActivity_on_layout));
                time = (String) on_title.getText();
                intent.putExtra("title", getString(R.string.settings_ontimeon));
                // The operationType and request code 1 match case 1 in onActivityResult, and the
                // same pairing holds for 2 and the shutdown row.
                intent.putExtra("operationType", 1);
                intent.putExtra("time", time);
                intent.putExtra("repeatDays", startupRepeatDays);
                startActivityForResult(intent, 1);
                overridePendingTransition(R.anim.inuptodown, R.anim.invariant_anim);// 加入动画
                break;
            case R.id.on_switch:
                MobclickAgent.onEvent(this, getString(R.string.OnTimeOnOffActivity_on_switch));
                time = (String) on_title.getText();
                // By the time onClick runs, a CheckBox click has already toggled the box, so this
                // puts it back to its old state. The switch then changes only when doMessage
                // reloads the saved rows. If it was off, operate_type "1" is sent to turn it on;
                // otherwise "2" is sent. If the save fails, the reload shows the old state again.
                on_switch.setChecked(on_switch.isChecked() ? false : true);// 更新
                                                                           // 钟的
                                                                           // 开关
                if (!on_switch.isChecked()) {
                    updata(time, startupRepeatDays, "1", "1");
                } else {
                    updata(time, startupRepeatDays, "2", "1");
                }
                break;
            case R.id.off_layout:
                MobclickAgent.onEvent(this, getString(R.string.OnTimeOnOffActivity_off_layout));
                intent.putExtra("title", getString(R.string.settings_ontimeoff));
                time = (String) off_title.getText();
                intent.putExtra("operationType", 2);
                intent.putExtra("time", time);
                intent.putExtra("repeatDays", shutdownRepeatDays);
                startActivityForResult(intent, 2);
                overridePendingTransition(R.anim.inuptodown, R.anim.invariant_anim);// 加入动画
                break;
            case R.id.off_switch:
                MobclickAgent.onEvent(this, getString(R.string.OnTimeOnOffActivity_off_switch));
                time = (String) off_title.getText();
                off_switch.setChecked(off_switch.isChecked() ? false : true);// 更新
                                                                             // 钟的
                                                                             // 开关
                if (!off_switch.isChecked()) {
                    updata(time, shutdownRepeatDays, "1", "2");
                } else {
                    updata(time, shutdownRepeatDays, "2", "2");
                }
                break;

            default:
                break;
        }
    }

    /**
     * time must split on ':' into exactly two parts, so "07:30" sends hour "07" and minute "30";
     * anything else sends nothing. The record built alongside the JSON is written to the database
     * only after the server accepts it. week is sent as the decimal string of the int.
     */
    private void updata(String time, int weeks, String operate_type, String type) {
        if (time != null) {
            String[] times = time.trim().split(":");
            if (child_id != null && times != null && times.length == 2) {
                try {
                    JSONObject json = new JSONObject();
                    json.put("child_id", child_id);
                    json.put("operate_type", operate_type);
                    json.put("type", type);
                    json.put("week", "" + weeks);
                    json.put("hour", times[0]);
                    json.put("minute", times[1]);
                    json.put("operate_device_type", "1");
                    OnTimeOnoff onTimeOnoff = new OnTimeOnoff();
                    onTimeOnoff.setChild_id(child_id);
                    onTimeOnoff.setOperate_type(operate_type);
                    onTimeOnoff.setType(type);
                    onTimeOnoff.setWeek("" + weeks);
                    onTimeOnoff.setTime(time);
                    if (HttpUtils.getConnectedType(getApplicationContext()) != -1) {
                        // Queued on the same serial executor as the refresh, so submits and
                        // fetches reach the database in the order they were started.
                        new SubmitAsyncTask(mSQlOnTimeOnoff, onTimeOnoff).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, json);
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.network_unavailable),
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    Log.e("tag", "OnTimeOnOffActivity JSONException", e);
                }
            }
        }
    }

    /**
     * 提交
     */
    class SubmitAsyncTask extends AsyncTask<JSONObject, Integer, JSONObject> {
        SQlOnTimeOnoffImpl	mSQlOnTimeOnoff;
        OnTimeOnoff			mOnTimeOnoff;

        public SubmitAsyncTask(SQlOnTimeOnoffImpl mSQlOnTimeOnoff, OnTimeOnoff mOnTimeOnoff) {
            super();
            this.mSQlOnTimeOnoff = mSQlOnTimeOnoff;
            this.mOnTimeOnoff = mOnTimeOnoff;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mSQlOnTimeOnoff == null) {
                mSQlOnTimeOnoff = new SQlOnTimeOnoffImpl(getApplicationContext());
            }
        }

        @Override
        protected JSONObject doInBackground(JSONObject... params) {
            // Without a record to store, no request is made and null is returned.
            if (mOnTimeOnoff != null) {
                Log.i("tag", "params[0]= " + params[0]);
                JSONObject object = HttpUtils.postUrlEncodedFormEntityJson(getApplicationContext(),
                        UrlInterface.URL_ONTIMEONOFF, params[0]);
                if (object != null) {
                    int state = object.optInt("state");
                    if (state == 0) {
                        // The local copy changes only on state 0, so the database never holds a
                        // value the server rejected.
                        mSQlOnTimeOnoff.updata(mOnTimeOnoff);
                    }
                } else {
                    object = null;
                }
                return object;
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            Log.e("tag", "result= " + result + " ----");
            mHandler.sendMessage(mHandler.obtainMessage(what_3, result));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than RESULT_OK, or missing data, leaves everything unchanged.
        switch (resultCode) {
            case RESULT_OK:
                if (data != null) {
                    String time = data.getStringExtra("time");
                    // Defaults to 0 repeat days when the extra is absent.
                    int weeks = data.getIntExtra("repeatDays", 0);
                    switch (requestCode) {
                        case 1:
                            // Keeps the switch's current state: a checked switch sends
                            // operate_type "1" with the new time, and an unchecked one sends "2".
                            if (on_switch.isChecked()) {
                                updata(time, weeks, "1", "1");
                            } else {
                                updata(time, weeks, "2", "1");
                            }
                            break;
                        case 2:
                            if (off_switch.isChecked()) {
                                updata(time, weeks, "1", "2");
                            } else {
                                updata(time, weeks, "2", "2");
                            }
                            break;
                        default:
                            break;
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Builds exactly two records from a non-null reply. startupTime and shutdownTime are expected
     * as "week|hour|minute", so "31|07|30" gives week "31" and time "07:30". A missing key makes
     * optString return "", which splits into one part, so the defaults apply: week "0" with 07:30
     * for startup and 22:30 for shutdown. An empty power type becomes operate_type "2".
     */
    private List<OnTimeOnoff> jsonToOnTimeOnoffs(JSONObject json) {
        List<OnTimeOnoff> list = null;
        if (json != null) {
            list = new LinkedList<OnTimeOnoff>();
            String timeweek, powerType, time;
            timeweek = json.optString("startupTime");
            powerType = json.optString("powerType");

            OnTimeOnoff onTimeOnoff = new OnTimeOnoff();
            onTimeOnoff.setType("1");
            if (powerType == null || "".equals(powerType)) {
                onTimeOnoff.setOperate_type("2");
            } else {
                onTimeOnoff.setOperate_type(powerType);
            }
            String[] timeweeks = timeweek.split("\\|");
            if (timeweeks != null && timeweeks.length == 3) {
                onTimeOnoff.setWeek(timeweeks[0]);
                time = timeweeks[1] + ":" + timeweeks[2];
                onTimeOnoff.setTime(time);
            } else {
                onTimeOnoff.setWeek("0");
                onTimeOnoff.setTime("07:30");// 默认
            }
            onTimeOnoff.setChild_id(child_id);
            list.add(onTimeOnoff);
            timeweek = json.optString("shutdownTime");
            powerType = json.optString("shutdownType");
            OnTimeOnoff onTimeOnoff2 = new OnTimeOnoff();
            onTimeOnoff2.setType("2");
            if (powerType == null || "".equals(powerType)) {
                onTimeOnoff2.setOperate_type("2");
            } else {
                onTimeOnoff2.setOperate_type(powerType);
            }
            timeweeks = timeweek.split("\\|");
            if (timeweeks != null && timeweeks.length == 3) {
                onTimeOnoff2.setWeek(timeweeks[0]);
                time = timeweeks[1] + ":" + timeweeks[2];
                onTimeOnoff2.setTime(time);
            } else {
                onTimeOnoff2.setWeek("0");
                onTimeOnoff2.setTime("22:30");// 默认
            }
            onTimeOnoff2.setChild_id(child_id);
            list.add(onTimeOnoff2);
        }
        return list;
    }

    @Override
    public void doMessage(Message msg) {
        JSONObject result = null;
        switch (msg.what) {
            case what_2:
                result = (JSONObject) msg.obj;
                if (result != null) {
                    // The rows are refreshed only after a successful fetch; otherwise the cached
                    // rows shown by initData stay.
                    if (result.optInt("state") == 0) {
                        if (child_id != null) {
                            List<OnTimeOnoff> onTimeOnoffs = mSQlOnTimeOnoff.findOnTimeOnoffs(child_id);
                            if (onTimeOnoffs != null && onTimeOnoffs.size() > 0) {
                                initViewData(onTimeOnoffs);
                            }
                        }
                    }
                }
                break;
            case what_3:
                result = (JSONObject) msg.obj;
                if (result != null) {
                    // The rows are reloaded after any reply, even a rejected one, so the switches
                    // return to the stored state. The server's msg is only logged.
                    if (child_id != null) {
                        List<OnTimeOnoff> onTimeOnoffs = mSQlOnTimeOnoff.findOnTimeOnoffs(child_id);
                        if (onTimeOnoffs != null && onTimeOnoffs.size() > 0) {
                            initViewData(onTimeOnoffs);
                        }
                    }
                    if (result.optInt("state") != 0) {
                        Log.e("tag", "后台操作提示 ：    " + result.optString("msg"));
                    }
                }
                break;
            default:
                break;
        }
    }
}

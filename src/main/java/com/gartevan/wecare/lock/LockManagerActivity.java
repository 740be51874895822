/*
 * Shows a child's timed-lock screen: a master lock switch and a list of lock time periods that can
 * be added, edited, toggled and deleted. On start, the cached periods and lock state are read from
 * the local database. LockInitAsyncTask then fetches the lock state, unlock password and periods
 * from the server and stores them. The lock, toggle and delete actions each run a network
 * AsyncTask that reports back with a what_ code handled in doMessage, which updates the list, the
 * switch and one shared progress dialog. Adding and editing go through TimingSettingActivity and
 * come back in onActivityResult.
 */
package com.gartevan.wecare.lock;

import com.gartevan.wecare.utils.UrlInterface;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gartevan.wecare.R;
import com.gartevan.wecare.WeCareActivity;
import com.gartevan.wecare.WeCareApp;
import com.gartevan.wecare.database.SQLTimePeriodImpl;
import com.gartevan.wecare.database.SQlChildFootprintSettingImpl;
import com.gartevan.wecare.model.ChildFootprintSetting;
import com.gartevan.wecare.model.Terminal;
import com.gartevan.wecare.model.TimePeriod;
import com.gartevan.wecare.utils.HttpUtils;
import com.gartevan.wecare.utils.Tools;
import com.gartevan.wecare.view.DaysOfWeek;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 锁管家---定时锁
 */
@SuppressLint({"HandlerLeak"})
public class LockManagerActivity extends WeCareActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    // The master switch changes in code only after a server reply or a database read. A tap is
    // undone at once in onClick, so the box keeps its previous state until the command succeeds.
    private CheckBox lock_switch = null;
    private TextView lock_summary = null;
    private ImageButton backImgButton = null;
    private RelativeLayout footer_layout = null;

    private ListView timings_listView = null;
    private LinearLayout loading_layout = null;
    private LayoutInflater mInflater = null;
    private TimePeriodLockListAdapter mAdapter = null;
    // Backing list for mAdapter. It is replaced wholesale by LockInitAsyncTask.onPreExecute and by
    // what_init_end, so the adapter reads this field on every call instead of holding its own
    // reference.
    private ArrayList<TimePeriod> timePeriodList = new ArrayList<TimePeriod>();
    private SQLTimePeriodImpl mSQLTimePeriodImpl = null;
    // One progress dialog is shared by all tasks. Handlers create it only when it is null and set
    // it back to null after cancel, so a second show before a cancel reuses the first dialog and
    // its text.
    private Dialog dialog = null;

    // Set from the app's current Terminal in onCreate; stays null when there is none, which turns
    // off loading and most actions.
    String child_id = null;
    SharedPreferences sharedPreferences = null;
    String adult_id = null;

    private SQlChildFootprintSettingImpl mSQlChildFootprintSetting = null;
    private View mViewJie_smm;

    // action_type values sent by lockUnlock: "4" locks and "5" unlocks.
    private final String Lock = "4";
    private final String UNLock = "5";

    // Message codes posted by the AsyncTasks below and switched on in doMessage. what_9/what_10
    // belong to the master lock command, what_6/what_7 to a period toggle, and
    // what_dialog_progress/what_5 to a deletion.
    public static final int what_init_start = 2;
    public static final int what_init_end = 3;
    public static final int what_dialog_progress = 4;
    public static final int what_5 = 5;
    public static final int what_6 = 6;
    public static final int what_7 = 7;
    public static final int what_lock_state = 8;//定时锁开关状态

    public static final int what_9 = 9;
    public static final int what_10 = 10;
    public static final int what_dialog_faild = 11;

    // Binds views and click listeners, reads the adult id from the "ACCOUNT" preferences and the
    // child id from the current Terminal, then calls init. init needs child_id and
    // mSQlChildFootprintSetting, so both are set before it runs.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lock_manager);
        overridePendingTransition(R.anim.inuptodown, R.anim.invariant_anim);
        mInflater = LayoutInflater.from(this);
        ((TextView) this.findViewById(R.id.title)).setText(R.string.lock_manage);

        backImgButton = (ImageButton) this.findViewById(R.id.back);
        Button addBtn = (Button) this.findViewById(R.id.right_btn);
        addBtn.setOnClickListener(this);
        backImgButton.setOnClickListener(this);

        lock_switch = (CheckBox) this.findViewById(R.id.lock_switch);
        lock_summary = (TextView) this.findViewById(R.id.lock_summary);
        lock_switch.setOnClickListener(this);

        loading_layout = (LinearLayout) this.findViewById(R.id.loading_layout);
        loading_layout.setVisibility(View.GONE);

        timings_listView = (ListView) this.findViewById(R.id.timings_listView);
        footer_layout = (RelativeLayout) mInflater.inflate(R.layout.item_footer, null, false).
                findViewById(R.id.footer_layout);
        footer_layout.setOnClickListener(this);

        mViewJie_smm = findViewById(R.id.lay_jie_smm);
        mViewJie_smm.setOnClickListener(this);

        mAdapter = new TimePeriodLockListAdapter();
        timings_listView.setAdapter(mAdapter);
        timings_listView.setOnItemClickListener(this); // 单击事件


        sharedPreferences = this.getSharedPreferences("ACCOUNT", Context.MODE_PRIVATE);
        if (sharedPreferences != null)
            adult_id = sharedPreferences.getString("user_id", null);
        Terminal terminal = ((WeCareApp) getApplication()).getTerminal();
        if (terminal != null)
            child_id = String.valueOf(terminal.getTerminal_id());
        if (mSQlChildFootprintSetting == null)
            mSQlChildFootprintSetting = new SQlChildFootprintSettingImpl(getApplicationContext());
        init();
    }

    /**
     * 初始化定时锁开关
     */
    private void init() {
        // With no child selected, only a hint is shown. Otherwise the switch first shows the
        // locally stored lock state: "1" means on, and any other value or no row means off. The
        // server request starts only when getConnectedType does not return -1, which is treated as
        // no network.
        if (child_id != null && !"".equals(child_id)) {
            if (child_id != null && Tools.isNumeric(child_id)) {
                ChildFootprintSetting childSetting = mSQlChildFootprintSetting
                        .findChildFootprintSetting(child_id,
                                ChildFootprintSetting.Table.attribute_lock);
                if (childSetting != null
                        && "1".equals(childSetting.getAttribute_value())) {
                    lock_switch.setChecked(true);
                } else {
                    lock_switch.setChecked(false);
                }

                try {
                    JSONObject json = new JSONObject();
                    json.put("childId", child_id);
                    int type = HttpUtils.getConnectedType(getApplicationContext());
                    if (type != -1) {
                        // A fresh SQLTimePeriodImpl is handed to the task, which loads the cached
                        // periods in onPreExecute before the request runs.
                        mSQLTimePeriodImpl = new SQLTimePeriodImpl(
                                getApplicationContext());
                        LockInitAsyncTask cmdTask = new LockInitAsyncTask(
                                mSQLTimePeriodImpl);
                        cmdTask.executeOnExecutor(
                                mWeCareApp.exec, json);
                    } else {
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.network_unavailable), Toast.LENGTH_SHORT)
                                .show();
                    }
                } catch (JSONException e) {
                    Log.e("tag", "初始化锁管家开关", e);
                }
            }
        } else {
            Toast.makeText(LockManagerActivity.this, R.string.add_care_hint, Toast.LENGTH_LONG).show();
        }
    }

    // Rebuilds the period DAO on every start and repeats the add-care hint when there are no
    // periods and no child.
    @Override
    protected void onStart() {
        super.onStart();
        mSQLTimePeriodImpl = new SQLTimePeriodImpl(getApplicationContext());
        if (timePeriodList != null && timePeriodList.size() <= 0 && (child_id == null || "".equals(child_id))) {
            Toast.makeText(LockManagerActivity.this, R.string.add_care_hint, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    // Plays the same exit transition as the back button in onClick.
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.invariant_anim, R.anim.outdowntoup);// 上下切换动画
    }

    // Request code 1 returns a newly created period and appends it. Code 3 returns an edited
    // period with the position it was opened from, and the row is replaced only if that position
    // is still in range: in a list of 3, position 2 is replaced and position 3 is ignored.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            TimePeriod timePeriod = null;
            switch (requestCode) {
                case 1:
                    timePeriod = (TimePeriod) data.getSerializableExtra("TimePeriod");
                    timePeriodList.add(timePeriod);
                    mAdapter.notifyDataSetChanged();
                    break;
                case 3:
                    timePeriod = (TimePeriod) data.getSerializableExtra("TimePeriod");
                    int position = data.getIntExtra("position", -1);
                    if (timePeriodList != null && position != -1 && timePeriodList.size() > position) {
                        timePeriodList.set(position, timePeriod);
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
                default:
                    break;
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:// 退出
                MobclickAgent.onEvent(this, getString(R.string.LockManagerActivity_back));
                finish();
                overridePendingTransition(R.anim.invariant_anim, R.anim.outdowntoup);// 上下切换动画
                break;
            case R.id.item_switch: // 每条item的switch开关
                MobclickAgent.onEvent(this, getString(R.string.LockManagerActivity_item_switch));
                // The tap is undone so the box keeps its old state. The target state flips "1"
                // (on) to "2" (off) and back, while any other value is sent unchanged. The list
                // index comes from the tag that getView set on the switch.
                if (timePeriodList != null && timePeriodList.size() > 0 && child_id != null) {
                    CheckBox itemSwitch = (CheckBox) v;
                    itemSwitch.setChecked(!itemSwitch.isChecked()); //让item定位开关状态保持点击之前
                    int currentDelPosition = Integer.parseInt(v.getTag().toString());
                    TimePeriod mTimePeriod = timePeriodList.get(currentDelPosition);
                    if (mTimePeriod != null) {
                        String switchState = mTimePeriod.getOnoff();
                        if ("1".equals(switchState)) {
                            switchState = "2";
                        } else if ("2".equals(switchState)) {
                            switchState = "1";
                        }

                        int type = HttpUtils.getConnectedType(getApplicationContext());
                        if (type != -1) {
                            ControlTimePeriodAsyncTask cmdTask = new ControlTimePeriodAsyncTask(currentDelPosition, switchState);
                            cmdTask.executeOnExecutor(mWeCareApp.exec, mTimePeriod);
                        } else {
                            Toast.makeText(getApplicationContext(),
                                    getString(R.string.network_unavailable),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                break;
            // The row index and period are kept in fields so doOperationDialog can delete them
            // once the user confirms the dialog.
            case R.id.delete_butt: //删除
                MobclickAgent.onEvent(this, getString(R.string.LockManagerActivity_delete_butt));
                operation_index = Integer.parseInt(v.getTag().toString());
                if (operation_index >= 0 && operation_index < timePeriodList.size()) {
                    operation_TimePeriod = timePeriodList.get(operation_index);
                    if (operation_TimePeriod != null)
                        showOperationRemindDialog(R.string.warm_prompt, R.string.confirm_delete_remind);
                }
                break;
            // operation 1 with request code 1 means a new period; onActivityResult appends the one
            // returned.
            case R.id.right_btn:// 添加定时锁
                MobclickAgent.onEvent(this, getString(R.string.LockManagerActivity_footer_layout));
                Intent intent = new Intent();
                intent.setClass(this, TimingSettingActivity.class);
                intent.putExtra("action_type", 2);
                intent.putExtra("operation", 1);
                startActivityForResult(intent, 1);
                overridePendingTransition(R.anim.inuptodown, R.anim.invariant_anim);
                break;
            case R.id.lock_switch: // 锁开关
                MobclickAgent.onEvent(this, getString(R.string.LockManagerActivity_lock_switch));

                // After the undo, lockUnlock reads the state from before the tap to choose between
                // lock and unlock.
                lock_switch.setChecked(!lock_switch.isChecked()); //让定位开关状态保持点击之前
                lockUnlock();
                break;
            // Opens LockJieSmmActivity, the screen also opened from what_init_end when the stored
            // unlock password is empty.
            case R.id.lay_jie_smm:
                LockJieSmmActivity.start(this);
                break;
            default:
                break;
        }
    }

    // Row chosen for a pending delete. It is set by the delete button, read in doOperationDialog
    // and not cleared afterwards.
    private int operation_index = -1;
    private TimePeriod operation_TimePeriod = null;

    // Runs the confirmed delete by sending child_id and the stored period's time_id. The index
    // goes to the task so what_5 can remove that row after success.
    @Override
    public void doOperationDialog() {
        if (operation_index != -1 && operation_TimePeriod != null && child_id != null && Tools.isNumeric(child_id)) { //执行删除
            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put("child_id", child_id);
                jsonObj.put("time_id", operation_TimePeriod.getTime_id());
                int type = HttpUtils.getConnectedType(getApplicationContext());
                if (type != -1) {
                    DeleteTimePeriodAsyncTask cmdTask = new DeleteTimePeriodAsyncTask(operation_index);
                    cmdTask.executeOnExecutor(mWeCareApp.exec, jsonObj);
                } else {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                Log.e("tag", "JSONException!!!", e);
            }
        }
    }

    // Opens the chosen period for editing with operation 3 and its position; onActivityResult uses
    // that position to replace the row.
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        Object obj = parent.getAdapter().getItem(position);

        TimePeriod mTimePeriod = (TimePeriod) obj;
        Intent intent = new Intent();
        intent.setClass(this, TimingSettingActivity.class);
        intent.putExtra("action_type", 2);
        intent.putExtra("operation", 3);
        intent.putExtra("position", position);
        intent.putExtra("TimePeriod", mTimePeriod);
        startActivityForResult(intent, 3);
        overridePendingTransition(R.anim.inuptodown, R.anim.invariant_anim);
    }

    // Handles each step reported by the tasks. Cases that end an operation cancel the shared
    // dialog and clear it.
    @Override
    public void doMessage(Message msg) {
        switch (msg.what) {
            // Sent after the cached periods are loaded. It shows them if there are any, otherwise
            // it shows the loading view until what_init_end hides it.
            case what_init_start:
                if (timePeriodList != null && timePeriodList.size() > 0)
                    mAdapter.notifyDataSetChanged();
                if (timePeriodList != null && timePeriodList.size() <= 0)
                    loading_layout.setVisibility(View.VISIBLE);
                break;
            case what_init_end:
                loading_layout.setVisibility(View.GONE);
                // A null or empty server result keeps the cached list; only a non-empty one
                // replaces it.
                ArrayList<TimePeriod> result = (ArrayList<TimePeriod>) msg.obj;
                if (result != null && result.size() > 0) {
                    timePeriodList.clear();
                    timePeriodList = result;
                    mAdapter.notifyDataSetChanged();
                }
                // LockJieSmmActivity is opened only when a password row exists and its value is
                // empty; with no row, nothing opens.
                ChildFootprintSetting childSetting = mSQlChildFootprintSetting.findChildFootprintSetting(child_id,
                        ChildFootprintSetting.Table.attribute_lock_paw);
                if (childSetting != null) {
                    final String unclockPwd = childSetting.getAttribute_value();
                    if (TextUtils.isEmpty(unclockPwd)) {
                        LockJieSmmActivity.start(this);
                    }
                }
                break;
            case what_dialog_progress:
                if (dialog == null)
                    dialog = getDialog(R.layout.progress, R.style.dialog, R.string.deleting);
                if (dialog != null) {
                    dialog.show();
                }
                break;
            // The row is removed only on success and only while the index still fits the list. For
            // example, index 4 in a list of 3 is skipped.
            case what_5: //删除
                int position = msg.arg1;
                boolean result1 = (Boolean) msg.obj;
                if (result1 && position != -1 && timePeriodList.size() > position) {
                    timePeriodList.remove(position);
                    mAdapter.notifyDataSetChanged();
                }
                if (dialog != null) {
                    dialog.cancel();
                    dialog = null;
                }
                break;
            case what_6://定时 定位开与关 进度
                String bindState = (String) msg.obj;
                // For a state other than "1" or "2", no dialog is built, so none is shown.
                if (dialog == null) {
                    if ("1".equals(bindState)) {
                        dialog = getDialog(R.layout.progress, R.style.dialog, R.string.opening);
                    } else if ("2".equals(bindState)) {
                        dialog = getDialog(R.layout.progress, R.style.dialog, R.string.closing);
                    }
                }
                if (dialog != null) {
                    dialog.show();
                }
                break;
            case what_7: //定时锁时间段开关
                int position7 = msg.arg1;
                TimePeriod result7 = (TimePeriod) msg.obj;
                // The task returns the period with its old onoff value, so flipping it here gives
                // the new state: "2" becomes "1", and "1" or any other value becomes "2". A null
                // result from a failure leaves the list as it is but still closes the dialog.
                if (result7 != null && timePeriodList != null && position7 != -1 && timePeriodList.size() > position7) {
                    result7.setOnoff("2".equals(result7.getOnoff()) ? "1" : "2");
                    timePeriodList.set(position7, result7);
                    mAdapter.notifyDataSetChanged();
                }
                if (dialog != null) {
                    dialog.cancel();
                    dialog = null;
                }
                break;
            // Syncs the master switch with the lock state that LockInitAsyncTask stored; with no
            // row, the switch keeps its current state.
            case what_lock_state:
                ChildFootprintSetting childSetting7 = mSQlChildFootprintSetting
                        .findChildFootprintSetting(child_id,
                                ChildFootprintSetting.Table.attribute_lock);
                if (childSetting7 != null) {
                    String state = childSetting7.getAttribute_value();
                    if ("1".equals(state)) {
                        lock_switch.setChecked(true);
                    } else {
                        lock_switch.setChecked(false);
                    }
                }
                break;
            case what_9:
                if (dialog == null)
                    dialog = getDialog(R.layout.progress, R.style.dialog, R.string.sending_command);
                if (dialog != null) {
                    dialog.show();
                }
                break;
            case what_10:
                if (dialog != null) {
                    dialog.cancel();
                    dialog = null;
                }
                JSONObject result10 = (JSONObject) msg.obj;

                // Success means ret_code 0 or state 0. Only then does the switch flip and the new
                // state get written, "1" for on and "2" for off. When updata does not return 1,
                // the row is added instead.
                if (result10 != null && ((result10.has("ret_code") && result10.optInt("ret_code") == 0)
                        || (result10.has("state") && result10.optInt("state") == 0))) {
                    lock_switch.setChecked(!lock_switch.isChecked()); //命令成功，切换定时锁开关状态
                    ChildFootprintSetting childFootprintSetting = new ChildFootprintSetting();
                    childFootprintSetting.setAttribute(ChildFootprintSetting.Table.attribute_lock);
                    childFootprintSetting.setAttribute_value(lock_switch.isChecked() ? "1" : "2");
                    childFootprintSetting.setChild_id(child_id);
                    if (mSQlChildFootprintSetting.updata(childFootprintSetting) != 1)
                        mSQlChildFootprintSetting.add(childFootprintSetting);
                }
                break;
            // Posted from task threads when a server call fails or reports a non-zero state.
            case what_dialog_faild:
                Toast.makeText(getApplicationContext(), R.string.lock_cao_zzs, Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    /**
     * 发送在线命令，叨叨的锁定
     */
    private void lockUnlock() {
        // Needs both ids; otherwise nothing is sent. A checked switch means the lock is currently
        // on, so UNLock ("5") is sent, else Lock ("4"), to URL_TELNETPHOTO.
        if (adult_id != null && child_id != null) {
            JSONObject json = new JSONObject();
            try {
                json.put("child_id", child_id);
                json.put("adult_id", adult_id);
                if (lock_switch.isChecked()) { //解锁
                    json.put("action_type", UNLock);
                } else { //锁定
                    json.put("action_type", Lock);
                }
                int type = HttpUtils
                        .getConnectedType(getApplicationContext());
                if (type != -1) {
                    LockAsyncTask cmdTask = new LockAsyncTask();
                    cmdTask.executeOnExecutor(
                            mWeCareApp.exec, json);
                } else {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.network_unavailable),
                            Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * 初始化定时锁开闭时间段
     */
    class LockInitAsyncTask extends AsyncTask<JSONObject, Integer, ArrayList<TimePeriod>> {

        SQLTimePeriodImpl mSQLTimePeriodImpl = null;

        public LockInitAsyncTask(SQLTimePeriodImpl mSQLTimePeriodImpl) {
            this.mSQLTimePeriodImpl = mSQLTimePeriodImpl;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the request, so the cached type-2 periods for the child
            // are in timePeriodList before what_init_start is handled.
            if (mSQLTimePeriodImpl == null)
                mSQLTimePeriodImpl = new SQLTimePeriodImpl(getApplicationContext());
            timePeriodList = mSQLTimePeriodImpl.findTimePeriodLst(child_id, 2);
            mHandler.sendMessage(mHandler.obtainMessage(what_init_start));
        }

        /**
         * On state 0, the lock state and unlock password are stored through parseItem, and the
         * "times" array is parsed, saved for the child as type 2 and returned. A non-zero state
         * logs msg and posts what_dialog_faild. Both that case and a null response return null,
         * which keeps the cached list.
         */
        protected ArrayList<TimePeriod> doInBackground(JSONObject... params) {
            JSONObject result = HttpUtils
                    .postUrlEncodedFormEntityJson(
                            getApplicationContext(),
                            UrlInterface.URL_LOCK_STATEANDTIMEANDPASS,
                            params[0]);
            if (result != null) {
                int state = result.optInt("state");
                if (state == 0) {
                    mSQlChildFootprintSetting.parseItem(
                            ChildFootprintSetting.Table.attribute_lock,
                            result.optString("clientLockState"),
                            child_id);
                    mSQlChildFootprintSetting.parseItem(
                            ChildFootprintSetting.Table.attribute_lock_paw,
                            result.optString("unclockPwd"),
                            child_id);
                    JSONArray jsonArray = result.optJSONArray("times");
                    ArrayList<TimePeriod> timePeriods = mSQLTimePeriodImpl
                            .getTimePeriodList(jsonArray);
                    boolean flag = mSQLTimePeriodImpl.initAdds(timePeriods, child_id, 2);
                    if (flag)
                        Log.e("tag", "定时锁定时间段初始化保存数据成功...");
                    return timePeriods;
                } else {
                    Log.e("tag", "定时锁定时间段初始化获取数据失败...msg= " + result.optString("msg"));
                    mHandler.sendMessage(mHandler.obtainMessage(what_dialog_faild));
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<TimePeriod> result) {
            Log.i("tag", "result= " + result + " ----");
            // what_init_end is sent before what_lock_state, so the list and the password check are
            // handled before the switch is synced. Both messages carry the result, but
            // what_lock_state reads the database instead.
            mHandler.sendMessage(mHandler.obtainMessage(what_init_end, result));
            mHandler.sendMessage(mHandler.obtainMessage(what_lock_state, result));
        }
    }

    /**
     * 锁定，解锁定位
     */
    class LockAsyncTask extends AsyncTask<JSONObject, Integer, JSONObject> {

        public LockAsyncTask() {

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the sending-command dialog. The response, which may be null, is passed
            // unchanged to what_10.
            mHandler.sendMessage(mHandler.obtainMessage(what_9));
        }

        protected JSONObject doInBackground(JSONObject... params) {
            JSONObject result = HttpUtils
                    .postUrlEncodedFormEntityJson(
                            getApplicationContext(),
                            UrlInterface.URL_TELNETPHOTO,
                            params[0]);
            return result;
        }


        @Override
        protected void onPostExecute(JSONObject result) {
            mHandler.sendMessage(mHandler.obtainMessage(what_10, result));
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }
    }

    /**
     * 定时锁启动定位和停止---关闭 /childphone/ifc/controlRecreationTime.html
     */
    class ControlTimePeriodAsyncTask extends AsyncTask<TimePeriod, Integer, TimePeriod> {

        String bindState = null;
        int position = -1;
        TimePeriod currentPeriod = null;

        /**
         * position is the list index. bindState is the requested state, used both for the dialog
         * text and as use_state.
         */
        public ControlTimePeriodAsyncTask(int position, String bindState) {
            this.position = position;
            this.bindState = bindState;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mSQLTimePeriodImpl == null)
                mSQLTimePeriodImpl = new SQLTimePeriodImpl(getApplicationContext());
            mHandler.sendMessage(mHandler.obtainMessage(what_6, bindState));
        }

        /**
         * On state 0, the period is written to the database with the new state, then its onoff is
         * set back so the returned object holds the old value that what_7 flips. For example, with
         * old "1" and bindState "2", the row stores "2", "1" is returned and what_7 shows "2". Any
         * failure posts what_dialog_faild and returns null.
         */
        protected TimePeriod doInBackground(TimePeriod... params) {
            try {
                JSONObject param = new JSONObject();
                param.put("child_id", params[0].getChild_id());
                param.put("time_id", params[0].getTime_id());
                param.put("use_state", bindState);
                Log.i("tag", "params= " + param);
                JSONObject result = HttpUtils.postUrlEncodedFormEntityJson(getApplicationContext(), UrlInterface.URL_CONTROL_RECETION_TIME, param);
                if (result != null) {
                    int state = result.optInt("state");
                    if (state == 0) {
                        String oldState = params[0].getOnoff();
                        params[0].setOnoff(bindState);
                        boolean flag = mSQLTimePeriodImpl.updata(params[0]);
                        params[0].setOnoff(oldState);
                        if (flag) {
                            return params[0];
                        }
                    } else {
                        Log.e("tag", "按时定位时间段开关改变失败...msg= " + result.optString("msg"));
                    }
                }
                mHandler.sendMessage(mHandler.obtainMessage(what_dialog_faild));

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(TimePeriod result) {
            Log.i("tag", "result= " + result + " ----");
            // what_7 is sent for a null result too, so the dialog closes whether or not the toggle
            // worked.
            mHandler.sendMessage(mHandler.obtainMessage(what_7, position, -1, result));
        }
    }

    /**
     * 删除定时锁任务时间段/childphone/ifc/deleteRecreationTime.html
     */
    class DeleteTimePeriodAsyncTask extends AsyncTask<JSONObject, Integer, Boolean> {

        int position = -1;

        public DeleteTimePeriodAsyncTask(int position) {
            this.position = position;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mSQLTimePeriodImpl == null)
                mSQLTimePeriodImpl = new SQLTimePeriodImpl(getApplicationContext());
            mHandler.sendMessage(mHandler.obtainMessage(what_dialog_progress));
        }

        /**
         * The local row (type 2) is deleted only after the server reports state 0, and the
         * database result is returned. Other replies post what_dialog_faild and return false.
         */
        protected Boolean doInBackground(JSONObject... params) {
            Log.i("tag", "params[0]= " + params[0]);
            JSONObject result = HttpUtils.postUrlEncodedFormEntityJson(getApplicationContext(), UrlInterface.URL_DEL_RECETION_TIME, params[0]);
            if (result != null) {
                int state = result.optInt("state");
                if (state == 0) {
                    boolean flag = mSQLTimePeriodImpl.delete(
                            params[0].optString("time_id"),
                            params[0].optString("child_id"),
                            2);
                    return flag;
                } else {
                    Log.e("tag", "删除按时定位时间段失败...msg= " + result.optString("msg"));
                }
            }
            mHandler.sendMessage(mHandler.obtainMessage(what_dialog_faild));
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            Log.i("tag", "result= " + result + " ----");
            // position goes in arg1 so what_5 knows which row to remove.
            mHandler.sendMessage(mHandler.obtainMessage(what_5, position, -1, result));
        }
    }


    // Renders the rows of timePeriodList; each item id is simply its position.
    class TimePeriodLockListAdapter extends BaseAdapter {

        @Override
        public boolean areAllItemsEnabled() {
            return super.areAllItemsEnabled();
        }

        @Override
        public boolean hasStableIds() {
            return super.hasStableIds();
        }

        @Override
        public boolean isEmpty() {
            return super.isEmpty();
        }

        @Override
        public boolean isEnabled(int position) {
            return super.isEnabled(position);
        }

        @Override
        public int getCount() {
            return timePeriodList != null ? timePeriodList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return timePeriodList != null ? timePeriodList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses rows through the MyView holder. The title is "start - end", and the repeat text
         * comes from DaysOfWeek when repeat is numeric. The switch is on for "1", null or the
         * string "null", and off for "2"; other values keep what a recycled row showed. The
         * position is tagged on the switch and the delete button, and the activity handles their
         * clicks.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (timePeriodList == null && timePeriodList.size() == 0) {
                return convertView;
            }

            TimePeriod timePeriod = timePeriodList.get(position);
            MyView myView = null;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_timeperiod, null);
                myView = new MyView();
                myView.item_title = (TextView) convertView.findViewById(R.id.item_title);
                myView.item_repeat = (TextView) convertView.findViewById(R.id.item_repeat);
                myView.item_switch = (CheckBox) convertView.findViewById(R.id.item_switch);
                myView.delete_butt = (Button) convertView.findViewById(R.id.delete_butt);
                convertView.setTag(myView);
            } else {
                myView = (MyView) convertView.getTag();
            }
            if (timePeriod != null) {
                String text = timePeriod.getStarttime() + " - " + timePeriod.getEndtime();
                String switchState = timePeriod.getOnoff();
                if (text != null) myView.item_title.setText(text);

                String repeat = timePeriod.getRepeat();
                if (Tools.isNumeric(repeat)) {
                    int repeatdays = Integer.parseInt(repeat);
                    DaysOfWeek daysOfWeek = new DaysOfWeek(repeatdays);
                    String str = daysOfWeek.toString(getApplicationContext(), true); //星期天(1)为一个星期的开始
                    myView.item_repeat.setText(str);
                }

                if ("1".equals(switchState)) {
                    myView.item_switch.setChecked(true);
                } else if ("2".equals(switchState)) {
                    myView.item_switch.setChecked(false);
                } else if ("null".equals(switchState) || switchState == null) {
                    myView.item_switch.setChecked(true);
                }


                myView.item_switch.setTag(position);
                myView.delete_butt.setTag(position);
                myView.item_switch.setOnClickListener(LockManagerActivity.this);
                myView.delete_butt.setOnClickListener(LockManagerActivity.this);
            }

            return convertView;
        }

        /**
         * Holder kept in the row's tag so findViewById runs only once per inflated row.
         */
        class MyView {
            TextView item_title, item_repeat;
            CheckBox item_switch;
            Button delete_butt;
        }

    }
}

/*
 * Lists reminders that can be sent to the current terminal: five fixed entries from the
 * remind_default_name string array, followed by user reminds stored through SQlRemindImpl. Tapping
 * a row stores its name and IS_SEND, and tapping a delete button stores the list index and IS_DEL.
 * Both open a confirmation dialog, and doOperationDialog then acts on the stored state. Sending
 * runs on a worker thread that posts a JSON request and keeps the reply in result, which doMessage
 * turns into a toast. The add button opens a dialog whose confirmed text is saved to the database
 * and appended to the list, so instantlyList and the database change together.
 */
package com.gartevan.wecare;

import com.gartevan.wecare.utils.UrlInterface;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.gartevan.wecare.database.SQlRemindImpl;
import com.gartevan.wecare.model.Terminal;
import com.gartevan.wecare.model.WeRemind;
import com.gartevan.wecare.utils.HttpUtils;
import com.gartevan.wecare.view.DaysOfWeek;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RemindActivity extends WeCareActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    ListView instantlyListView = null;
    InstantlyAdapter instantlyAdapter;

    LayoutInflater mInflater = null;
    /**
     * Number of fixed rows before the user reminds. Adapter positions 0 to 4 come from the string
     * array, and a position p of 5 or more maps to instantlyList index p - 5; for example,
     * position 7 is index 2.
     */
    private static final int default_count = 5;
    private List<WeRemind> instantlyList = new ArrayList<WeRemind>();

    private boolean isTimeRemindTab = false;
    private DaysOfWeek dayOfWeek = null;
    SQlRemindImpl remindImpl = null;

    public static final int REQUEST_ADD = 1;
    public static final int REQUEST_EDIT = 2;

    private static final int IS_DEL = 0;
    private static final int IS_SEND = 1;

    /**
     * Holds IS_DEL or IS_SEND from the last click so doOperationDialog knows what the confirmation
     * was for. It is -1 until the first click, and then confirming does nothing here.
     */
    private int operater_state = -1;

    private int currentPosition = 0;

    private String currentName = "";

    /**
     * Reply from the last send, written on the worker thread and read in doMessage. When it is
     * null, doMessage reports failure.
     */
    JSONObject result = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.remind_activity);
        overridePendingTransition(R.anim.inuptodown, R.anim.invariant_anim);
        remindImpl = new SQlRemindImpl(this);
        mInflater = LayoutInflater.from(this);
        dayOfWeek = new DaysOfWeek(0);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.add_btn).setOnClickListener(this);

        instantlyListView = (ListView) findViewById(R.id.instantly_remind_list);
        // The list is loaded once here; later adds and deletes update both the database and this
        // list directly.
        instantlyList = remindImpl.findReminds();
        instantlyListView.setAdapter(instantlyAdapter = new InstantlyAdapter());
        instantlyListView.setOnItemClickListener(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.invariant_anim, R.anim.outdowntoup);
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
        switch (v.getId()) {
            case R.id.back:
                MobclickAgent.onEvent(this,
                        getString(R.string.RemindActivity_back));
                finish();
                overridePendingTransition(R.anim.invariant_anim,
                        R.anim.outdowntoup);
                break;
            case R.id.delete_butt:
                MobclickAgent.onEvent(this,
                        getString(R.string.RemindActivity_delete_butt));
                // The delete button's tag holds the instantlyList index set in getView, not the
                // adapter position.
                currentPosition = Integer.parseInt(v.getTag().toString());
                operater_state = IS_DEL;
                showOperationRemindDialog(R.string.warm_prompt,
                        R.string.confirm_delete_remind);
                break;
            case R.id.on_layout:
                MobclickAgent.onEvent(this,
                        getString(R.string.RemindActivity_on_layout));
                break;
            case R.id.add_btn:
                MobclickAgent.onEvent(this,
                        getString(R.string.RemindActivity_add_btn));
                showPlanDialog();
                break;
            default:
                break;
        }
    }

    @Override
    public void doOperationDialog() {
        if (operater_state == IS_DEL) {
            // Deletes the database row by name, removes the same entry from the list by index,
            // then refreshes the rows.
            remindImpl.del(instantlyList.get(currentPosition).getName());
            instantlyList.remove(currentPosition);
            instantlyAdapter.notifyDataSetChanged();
        } else if (operater_state == IS_SEND) {
            sendMsg();
        }

        super.doOperationDialog();
    }

    private void sendMsg() {
        new Thread() {
            @Override
            public void run() {
                Terminal mTerminal = mWeCareApp.getTerminal();
                // Without a terminal nothing is sent and no message is posted, so no toast
                // appears.
                if (mTerminal != null) {
                    JSONObject jsonObj = new JSONObject();
                    try {
                        jsonObj.put("childId", mTerminal.getTerminal_id() + "");
                        jsonObj.put("childCode", mTerminal.getTerminal_imei());
                        // A name ending in 10f or 14f is sent as just that suffix; for example,
                        // "abc14f" becomes "14f". This also overwrites currentName. Other names
                        // are sent unchanged.
                        if (currentName.endsWith("10f")) {
                            currentName = "10f";
                        } else if (currentName.endsWith("14f")) {
                            currentName = "14f";
                        }
                        jsonObj.put("msgContent", currentName);
                        jsonObj.put("deviceName", mTerminal.getTerminal_type_name());
                        jsonObj.put("providerCode", mTerminal.getProvider_code());

                        result = HttpUtils
                                .postUrlEncodedFormEntityJson(
                                        getApplicationContext(),
                                        UrlInterface.URL_REMIND,
                                        jsonObj);
                        // Signals that result now holds the reply to this send.
                        mHandler.sendEmptyMessage(0);
                    } catch (JSONException e) {
                        // A JSON error skips the request and the message, so result keeps its
                        // previous value and no toast is shown.
                        Log.e("tag", "微提醒发送消息   JSONException", e);

                    }
                }

                super.run();
            }
        }.start();
    }

    @Override
    public void doMessage(Message msg) {
        try {
            if (result != null) {
                // A state of 0 counts as success and any other number as failure. A reply without
                // a numeric state throws, is only printed, and shows no toast.
                if (result.getInt("state") == 0) {
                    Toast.makeText(this, R.string.msg_sent_success_hint,
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, R.string.msg_sent_failure_hint,
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, R.string.msg_sent_failure_hint,
                        Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        super.doMessage(msg);
    }

    private void showPlanDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        View layoutView = LayoutInflater.from(this).inflate(
                R.layout.plan_dialog, null, false);
        ((TextView) layoutView.findViewById(R.id.title)).setText(R.string.we_remind);
        ((TextView) layoutView.findViewById(R.id.summary)).setText(R.string.remind_hint);
        builder.setView(layoutView);
        // The inflated layout is shown in a plain Dialog using the plan_dialog style.
        final Dialog dialog = new Dialog(this, R.style.plan_dialog);
        dialog.setContentView(layoutView);
        dialog.show();

        final EditText plan_editText = (EditText) layoutView.findViewById(R.id.editText);
        plan_editText.setInputType(InputType.TYPE_CLASS_TEXT);
        // Input is limited to 30 characters of single-line text.
        plan_editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
        Button cancel_btn = (Button) layoutView.findViewById(R.id.cancel_btn);
        cancel_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        Button confirm_btn = (Button) layoutView.findViewById(R.id.confirm_btn);
        confirm_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String name = plan_editText.getText().toString();
                // Empty input adds nothing, and the dialog closes either way. A new remind is
                // written to the database and appended, so it shows as the last row.
                if (name != null && !"".equals(name)) {
                    WeRemind mRemind = new WeRemind();
                    mRemind.setName(name);
                    remindImpl.add(mRemind);
                    instantlyList.add(mRemind);
                    instantlyAdapter.notifyDataSetChanged();
                }
                dialog.cancel();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        operater_state = IS_SEND;
        currentPosition = position;
        // Fixed rows take their name from the string array by position; user rows take it from
        // instantlyList after subtracting default_count.
        if (position < default_count) {
            String[] names = getResources().getStringArray(
                    R.array.remind_default_name);
            currentName = names[position];
        } else {
            WeRemind remind = instantlyList.get(position - default_count);
            currentName = remind.getName();
        }

        // The confirmation text embeds currentName. The send happens only in doOperationDialog
        // after the user confirms.
        showOperationRemindDialog(R.string.warm_prompt,
                getString(R.string.remind_hint_content, currentName));
    }

    /**
     * Caches a row's views in the row's tag so recycled rows skip findViewById.
     */
    class InstantlyHolder {
        ImageView itemIconImg;
        Button delBtn;
        TextView itemNameTv;
    }

    class InstantlyAdapter extends BaseAdapter {
        InstantlyHolder instantlyHolder;

        @Override
        public int getCount() {
            // There are always five more rows than stored reminds, so an empty database still
            // shows the fixed entries.
            return instantlyList.size() + default_count;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A recycled view without a holder tag is treated like a new one and inflated again.
            if (convertView == null || convertView.getTag() == null) {
                instantlyHolder = new InstantlyHolder();
                convertView = mInflater.inflate(R.layout.remind_instantly_item,
                        null, false);
                instantlyHolder.itemIconImg = (ImageView) convertView
                        .findViewById(R.id.item_icon);
                instantlyHolder.delBtn = (Button) convertView
                        .findViewById(R.id.delete_butt);
                instantlyHolder.itemNameTv = (TextView) convertView
                        .findViewById(R.id.item_name);
                convertView.setTag(instantlyHolder);
            } else {
                instantlyHolder = (InstantlyHolder) convertView.getTag();
            }

            if (position < default_count) {
                String[] name = getResources().getStringArray(
                        R.array.remind_default_name);
                instantlyHolder.itemNameTv.setText(parser.replace(name[position]));

                // Fixed rows cannot be deleted. INVISIBLE rather than GONE keeps the button's
                // space, so fixed rows and user rows share the same layout.
                instantlyHolder.delBtn.setVisibility(View.INVISIBLE);
            } else {
                WeRemind remind = instantlyList.get(position - default_count);
                instantlyHolder.itemNameTv.setText(remind.getName());
                // The tag carries the list index that onClick reads for a delete. Setting it on
                // every bind keeps it correct when a row view is reused for another position.
                instantlyHolder.delBtn.setTag(position - default_count);
                instantlyHolder.delBtn.setOnClickListener(RemindActivity.this);
                instantlyHolder.delBtn.setVisibility(View.VISIBLE);
            }

            return convertView;
        }

    }

}

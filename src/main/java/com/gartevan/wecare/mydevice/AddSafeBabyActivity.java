/*
 * Binds a child terminal to the signed-in adult account from a form holding the terminal's login
 * id and its verification code. On submit, the fields are validated and a JSON body is built with
 * the adult's stored user_id. If a network is connected, MyAsyncTask runs on the app executor. The
 * task posts what_2 to show a progress dialog, then posts the form to the bind URL. It parses the
 * reply's "childs" array into a Terminal with getTerminal, saves it to the local terminal table,
 * and posts what_3 carrying the server state and that Terminal. doMessage closes the dialog and
 * either finishes the screen or shows a prompt chosen by the state.
 */
package com.gartevan.wecare.mydevice;

import com.gartevan.wecare.utils.UrlInterface;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.gartevan.wecare.R;
import com.gartevan.wecare.WeCareActivity;
import com.gartevan.wecare.database.SQLTerminalImpl;
import com.gartevan.wecare.model.Terminal;
import com.gartevan.wecare.utils.HttpUtils;
import com.gartevan.wecare.utils.Tools;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddSafeBabyActivity extends WeCareActivity implements
        View.OnClickListener {
    ImageButton back;
    TextView title;
    EditText child_login_name;
    EditText child_verify;
    Button submit;
    TextView resultText;

    SharedPreferences sharedPreferences = null;

    SQLTerminalImpl mSQLTerminalImpl = null;

    /**
     * Message codes shared by MyAsyncTask and doMessage: what_2 opens the progress dialog and
     * what_3 delivers the bind result.
     */
    private final int what_2 = 2;
    private final int what_3 = 3;

    /**
     * Progress dialog, created lazily on what_2, then cancelled and set back to null on what_3 so
     * the next submit builds a fresh one.
     */
    Dialog dialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.addsafebaby);
        inflate = LayoutInflater.from(this);
        mSQLTerminalImpl = new SQLTerminalImpl(getApplicationContext());
        // The "ACCOUNT" preferences supply the user_id sent as adult_id in addsafebaby.
        sharedPreferences = getSharedPreferences("ACCOUNT", MODE_PRIVATE);
        back = (ImageButton) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);
        submit = (Button) findViewById(R.id.submit);

        back.setOnClickListener(this);
        submit.setOnClickListener(this);

        child_login_name = (EditText) findViewById(R.id.child_login_name);
        child_verify = (EditText) findViewById(R.id.child_verify);
        resultText = (TextView) findViewById(R.id.result);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // Uses the same exit animation as the back button in onClick, so both ways out look alike.
        AddSafeBabyActivity.this.overridePendingTransition(R.anim.invariant_anim,
                R.anim.outdowntoup);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                MobclickAgent.onEvent(this,
                        getString(R.string.AddSafeBabyActivity_back));
                finish();
                AddSafeBabyActivity.this.overridePendingTransition(
                        R.anim.invariant_anim, R.anim.outdowntoup);
                break;
            case R.id.submit:
                MobclickAgent.onEvent(this,
                        getString(R.string.AddSafeBabyActivity_submit));
                // Hides the keyboard before validation, so a toast or the progress dialog is not
                // covered.
                Tools.closeBoard(this);
                addsafebaby();
                break;
            default:
                break;
        }

    }

    /**
     * Returns true only when both fields hold text. For the first empty field it shows that
     * field's hint toast, checking the login id before the code. If either Editable is null, it
     * returns false with no toast.
     */
    private boolean checkEdit() {
        boolean ifEditOk = false;
        Editable userNameEditable = child_login_name.getText();
        Editable mobileNameEditable = child_verify.getText();
        if (userNameEditable != null && mobileNameEditable != null) {
            String userName = userNameEditable.toString();
            String mobileName = mobileNameEditable.toString();
            if (userName == null || "".equals(userName)) {
                Toast.makeText(this, R.string.terminal_id_verify_hint,
                        Toast.LENGTH_SHORT).show();
            } else if (mobileName == null || "".equals(mobileName)) {
                Toast.makeText(this, R.string.terminal_seccode_verify_hint,
                        Toast.LENGTH_SHORT).show();
            } else {
                ifEditOk = true;
            }
        }
        return ifEditOk;
    }

    public void addsafebaby() {
        Editable editTerminalIdable = child_login_name.getText();
        Editable editChildVerifyEditable = child_verify.getText();
        boolean ifEditOk = checkEdit();
        if (ifEditOk) {
            String terminalId = editTerminalIdable.toString();
            String childVerify = editChildVerifyEditable.toString();
            if (!"".equals(terminalId) && !"".equals(childVerify)) {
                JSONObject jsonReg = new JSONObject();
                try {
                    // If no user_id is stored this value is null, and org.json's put with a null
                    // value removes the key rather than sending it.
                    jsonReg.put("adult_id",
                            sharedPreferences.getString("user_id", null));
                    jsonReg.put("login_id", terminalId);
                    jsonReg.put("child_verify", childVerify);

                    // A connection type of -1 is taken to mean no network, so no request is
                    // started and only a toast is shown.
                    if (HttpUtils.getConnectedType(getApplicationContext()) != -1) {
                        new MyAsyncTask().executeOnExecutor(
                                mWeCareApp.exec, jsonReg);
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
    }

    /**
     * Builds a Terminal only when the array holds exactly one element. A null array, an empty one,
     * or one with two entries all give null.
     */
    public static Terminal getTerminal(JSONArray childsJson) {
        Terminal terminal = null;
        if (childsJson == null || childsJson.length() != 1) {
            return null;
        } else {
            terminal = new Terminal();
            JSONObject jsonObject = childsJson.optJSONObject(0);
            String terminal_name = jsonObject.optString("login_id");
            String bindState = jsonObject.optString("use_state");
            String createdata = jsonObject.optString("create_time");
            String updatedata = jsonObject.optString("lastModifyDate");
            String terminal_number = jsonObject.optString("child_number");
            String terminal_user = jsonObject.optString("child_user");
            String provider_code = jsonObject.optString("provider_code");
            String terminal_imei = jsonObject.optString("child_code");
            String terminal_type_name = jsonObject.optString("device_name");
            String terminal_type = jsonObject.optString("device_type");
            String version_type = jsonObject.optString("version_type");
            String main_adult_id = jsonObject.optString("main_adult_id");
            String terminal_id = jsonObject.optString("child_id");
            String terminal_alias = jsonObject.optString("device_alias");
            String alias_changed = jsonObject.optString("alias_changed");
            String need_correct = jsonObject.optString("need_correct");
            // 将数据保存到内存缓存中
            terminal.setTerminal_name(terminal_name);
            terminal.setTerminal_type(terminal_type);
            terminal.setTerminal_type_name(terminal_type_name);
            terminal.setBindState(bindState);

            String dateString = "";
            // The last-modified time is preferred over the creation time. The literal text "null"
            // is treated as missing, like an empty string.
            if (updatedata != null && !("".equals(updatedata))
                    && !("null".equals(updatedata))) {
                dateString = updatedata;
            } else {
                dateString = createdata;
            }

            // When neither time is usable, the current time in milliseconds is stored instead.
            if (dateString == null || "".equals(dateString)
                    || "null".equals(dateString)) {
                Date date_server = new Date();
                terminal.setTime(String.valueOf(date_server.getTime()));
            } else {
                // A dash marks a formatted date, parsed either as year-month-day or as
                // year-month-day with hours, minutes and seconds. If neither format matches, the
                // time is left unset.
                if (dateString.contains("-")) {
                    Date date_server = null;
                    if (Tools.isYMDFormat(dateString)) {
                        date_server = Tools.strToDate(dateString, "yyyy-MM-dd");
                    } else if (Tools.isTimeFormat(dateString)) {
                        date_server = Tools.strToDate(dateString,
                                "yyyy-MM-dd HH:mm:ss");
                    }
                    if (date_server != null) {
                        terminal.setTime(String.valueOf(date_server.getTime()));
                    }
                } else if (Tools.isNumeric(dateString)) {
                    terminal.setTime(dateString);
                }
            }

            terminal.setTerminal_number(terminal_number);
            terminal.setTerminal_user(terminal_user);
            terminal.setProvider_code(provider_code);
            terminal.setTerminal_imei(terminal_imei);
            terminal.setVersion_type(version_type);// 设置类型
            terminal.setMain_adult_id(main_adult_id);// 设置main_adult_id
            terminal.setTerminal_alias(terminal_alias);// 设置child_aliase
            terminal.setNeed_correct(need_correct);// 设置替换母卡
            terminal.setAlias_changed(alias_changed);// 设置是否设置别名

            // 终端id不是数字时视为无效
            if (Tools.isNumeric(terminal_id)) {
                terminal.setTerminal_id(Integer.parseInt(terminal_id));
                return terminal;
            }
        }
        return null;
    }

    @Override
    public void doMessage(Message msg) {
        switch (msg.what) {
            // The dialog is reused if it already exists, so repeated what_2 messages do not stack
            // dialogs.
            case what_2:
                if (dialog == null) {
                    dialog = getDialog(R.layout.progress, R.style.dialog,
                            R.string.saving);
                }
                if (dialog != null) {
                    dialog.show();
                }
                break;
            case what_3:
                Terminal result = (Terminal) msg.obj;
                // arg1 carries the server state: 0 means bound, 1 means the terminal does not
                // exist, and 2 means it is already bound. Any other value, including -1 when the
                // request returned nothing, shows the busy prompt.
                int state = msg.arg1;
                if (dialog != null) {
                    dialog.cancel();
                    dialog = null;
                }
                switch (state) {
                    // With state 0 the screen closes either way, but RESULT_OK with a "state"
                    // extra of 0 is set only when a Terminal was parsed. The success toast shows
                    // in both cases.
                    case 0:
                        if (result != null) {
                            Intent mIntent = new Intent();
                            mIntent.putExtra("state", 0);
                            setResult(RESULT_OK, mIntent);
                            finish();
                            AddSafeBabyActivity.this.overridePendingTransition(
                                    R.anim.invariant_anim, R.anim.outdowntoup);
                        } else {
                            finish();
                            AddSafeBabyActivity.this.overridePendingTransition(
                                    R.anim.invariant_anim, R.anim.outdowntoup);
                        }
                        Toast.makeText(getApplicationContext(),
                                R.string.add_terminal_succeed,
                                Toast.LENGTH_SHORT).show();
                        break;
                    case 1:
                        showRemindUnchoiceDialog(R.string.warm_prompt,
                                R.string.terminal_inexistence);
                        break;
                    case 2:
                        showRemindUnchoiceDialog(R.string.warm_prompt,
                                R.string.terminal_bound);
                        break;
                    default:
                        showRemindUnchoiceDialog(R.string.warm_prompt,
                                R.string.sys_busy);
                        break;
                }
                break;
        }
    }

    class MyAsyncTask extends AsyncTask<JSONObject, Integer, Terminal> {
        /**
         * Starts at -1 and is overwritten in doInBackground only when a reply arrives.
         * onPostExecute then passes it on, so a failed request reaches doMessage's default branch.
         */
        int state = -1;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Recreates the database helper if it is null, because doInBackground calls add on it.
            if (mSQLTerminalImpl == null) {
                mSQLTerminalImpl = new SQLTerminalImpl(getApplicationContext());
            }
            Message msg = new Message();
            msg.what = what_2;
            mHandler.sendMessage(msg);
        }

        @Override
        protected Terminal doInBackground(JSONObject... params) {
            Terminal terminal = null;
            JSONObject result = HttpUtils.postUrlEncodedFormEntityJson(
                    getApplicationContext(),
                    UrlInterface.URL_BINDCHILD, params[0]);
            if (result != null) {
                // optInt returns 0 when "state" is absent, so a reply without that key is handled
                // like a successful bind.
                state = result.optInt("state");
                if (state == 0) {
                    JSONArray jsonArray = result.optJSONArray("childs");
                    terminal = getTerminal(jsonArray);
                    // 将获取的数据保存到本地数据库
                    if (terminal != null) {
                        // A failed insert, signalled by -1, is only logged; the Terminal is still
                        // returned and the bind is reported as successful.
                        if (mSQLTerminalImpl.add(terminal) == -1) {
                            Log.e("tag", "获取服务器数据到本地数据库失败...");
                        } else {
                            Log.e("tag", "获取服务器数据到本地数据库成功...");
                        }
                    }
                } else {
                    Log.e("tag", "msg= " + result.optString("msg"));
                }
            }
            return terminal;
        }

        @Override
        protected void onPostExecute(Terminal result) {
            super.onPostExecute(result);
            Log.e("tag", "result= " + result + " ----");
            // Packs what_3 with the state in arg1, an unused -1 in arg2, and the Terminal,
            // possibly null, as the object read in doMessage.
            Message msg = mHandler.obtainMessage(what_3, state, -1, result);
            mHandler.sendMessage(msg);
        }
    }
}

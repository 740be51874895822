/*
 * Shows and changes the four-digit unlock password of the selected child's device. On create, the
 * input is first filled from the local footprint-setting table, and then the server is asked for
 * the current value. Saving posts the typed password. Both requests go through PasswordAsyncTask,
 * which writes the value back to the local table when the reply has state 0, so the local copy
 * follows the server. The TextWatcher callbacks spread the input over four single-digit views.
 */
package com.gartevan.wecare.lock;

import com.gartevan.wecare.utils.UrlInterface;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.gartevan.wecare.R;
import com.gartevan.wecare.WeCareActivity;
import com.gartevan.wecare.database.SQlChildFootprintSettingImpl;
import com.gartevan.wecare.model.ChildFootprintSetting;
import com.gartevan.wecare.model.Terminal;
import com.gartevan.wecare.utils.HttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 锁管家---解锁密码：shows the four-digit password that unlocks the child's device and saves a
 * new one.
 */
public class LockJieSmmActivity extends WeCareActivity implements View.OnClickListener, TextWatcher {

    private TextView[] passwordViews;
    private EditText passwordInput;
    private SQlChildFootprintSettingImpl mSQlChildFootprintSetting;
    /**
     * Stays null when no terminal is selected. Then no read is sent and every save is refused.
     */
    private String child_id;

    public static void start(Context context) {
        context.startActivity(new Intent(context, LockJieSmmActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lock_jie_smm);
        ((TextView) findViewById(R.id.title)).setText(R.string.lock_title_jie_smm);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.right_btn).setOnClickListener(this);
        passwordViews = new TextView[]{(TextView) findViewById(R.id.txt_password_1), (TextView) findViewById(R.id.txt_password_2),
                (TextView) findViewById(R.id.txt_password_3), (TextView) findViewById(R.id.txt_password_4)};
        passwordInput = (EditText) findViewById(R.id.txt_liseren);
        passwordInput.addTextChangedListener(this);

        mSQlChildFootprintSetting = new SQlChildFootprintSettingImpl(getApplicationContext());
        Terminal terminal = mWeCareApp.getTerminal();
        if (terminal != null) {
            child_id = String.valueOf(terminal.getTerminal_id());
            ChildFootprintSetting setting = mSQlChildFootprintSetting.findChildFootprintSetting(child_id,
                    ChildFootprintSetting.Table.attribute_lock_paw);
            if (setting != null && setting.getAttribute_value() != null) {
                // setText fires afterTextChanged, so the four digit views fill at once from the
                // cached value.
                passwordInput.setText(setting.getAttribute_value());
            }
            // A null password parameter makes the task read instead of save. On success it
            // overwrites the cached value in the input.
            new PasswordAsyncTask().executeOnExecutor(mWeCareApp.exec, UrlInterface.URL_GET_CHILD_UNCLOCKPWD, null);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.right_btn:
                String password = passwordInput.getText().toString();
                // Only exactly four ASCII digits pass. For example, "123" or "12a4" shows the
                // prompt toast and nothing is sent.
                if (child_id == null || !password.matches("\\d{4}")) {
                    Toast.makeText(this, R.string.lock_qing_zmm, Toast.LENGTH_SHORT).show();
                } else {
                    new PasswordAsyncTask().executeOnExecutor(mWeCareApp.exec, UrlInterface.URL_SAVE_CHILD_UNCLOCKPWD, password);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        for (int i = 0; i < passwordViews.length; i++) {
            // View i shows the i-th character or blank. For example, "59" shows 5, 9 and two empty
            // views. Characters past the fourth are not shown.
            passwordViews[i].setText(i < s.length() ? String.valueOf(s.charAt(i)) : "");
        }
    }

    /**
     * params: the url, and the password to save (null to read the stored one). The result is the
     * password the server holds now, or null when the request failed.
     */
    class PasswordAsyncTask extends AsyncTask<String, Integer, String> {
        /**
         * Set in doInBackground and read in onPostExecute, which runs afterwards on the UI thread.
         */
        private boolean saving;

        @Override
        protected String doInBackground(String... params) {
            saving = params[1] != null;
            try {
                JSONObject json = new JSONObject();
                json.put("childId", child_id);
                if (saving) {
                    json.put("unclockPwd", params[1]);
                }
                JSONObject result = HttpUtils.postUrlEncodedFormEntityJson(getApplicationContext(), params[0], json);
                // A missing state reads as -1 and counts as a failure.
                if (result != null && result.optInt("state", -1) == 0) {
                    // On a read, optString yields "" when the reply lacks unclockPwd, and that
                    // empty value is stored and returned.
                    String password = saving ? params[1] : result.optString("unclockPwd");
                    mSQlChildFootprintSetting.parseItem(ChildFootprintSetting.Table.attribute_lock_paw, password, child_id);
                    return password;
                }
            } catch (JSONException e) {
                // Only JSONException is caught. The task then returns null, which reports a
                // failure.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String password) {
            // A successful save shows a toast and closes the screen. A failed save keeps the typed
            // password on screen. A failed read leaves the cached value in place.
            if (saving) {
                Toast.makeText(getApplicationContext(), password != null ? R.string.save_success : R.string.lock_cao_zzs,
                        Toast.LENGTH_SHORT).show();
                if (password != null) {
                    finish();
                }
            } else if (password != null) {
                passwordInput.setText(password);
            }
        }
    }
}

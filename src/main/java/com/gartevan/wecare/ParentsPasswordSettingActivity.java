/*
 * Sends a new password for the current terminal to the server. onCreate reads child_id from the
 * app's terminal and adult_id from the account preferences, using the app's shared instance if it
 * has one and the "ACCOUNT" file if not. On submit the keyboard is hidden and checkEdit validates
 * the two fields. MyAsyncTask then posts the password on the app's executor, disabling the button
 * and showing a progress dialog while it runs. A reply with state 0 closes the screen; any other
 * state shows the server's msg in resultText.
 */
package com.gartevan.wecare;

import com.gartevan.wecare.utils.UrlInterface;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.gartevan.wecare.model.Terminal;
import com.gartevan.wecare.utils.HttpUtils;
import com.gartevan.wecare.utils.Tools;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class ParentsPasswordSettingActivity extends WeCareActivity implements View.OnClickListener {

    ImageButton			back;
    TextView			title;
    Button				submit;
    EditText			password;
    EditText			password_;
    // 结果
    TextView			resultText;
    String				child_id	= null;
    String				adult_id	= null;
    SharedPreferences	sharedPreferences;
    Dialog				dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.parents_password_setting);
        dialog = null;
        inflate = LayoutInflater.from(this);
        sharedPreferences = null;// 初始化
        if (((WeCareApp) getApplication()).account_sharedPreferences != null) {
            sharedPreferences = ((WeCareApp) getApplication()).account_sharedPreferences;
        } else {
            sharedPreferences = getSharedPreferences("ACCOUNT", Context.MODE_PRIVATE);
        }
        back = (ImageButton) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);
        submit = (Button) findViewById(R.id.submit);
        back.setOnClickListener(this);
        submit.setOnClickListener(this);
        password = (EditText) findViewById(R.id.password);
        password_ = (EditText) findViewById(R.id.password_);

        resultText = (TextView) findViewById(R.id.result);
        Terminal terminal = mWeCareApp.getTerminal();
        if (terminal != null) {
            child_id = String.valueOf(terminal.getTerminal_id());
        }
        if (sharedPreferences != null) {
            // adult_id stays null when no user_id is stored, and then submit leaves both ids out
            // of the request.
            adult_id = sharedPreferences.getString("user_id", null);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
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
                MobclickAgent.onEvent(this, getString(R.string.ParentsPasswordSettingActivity_back));
                finish();
                break;
            case R.id.submit:
                MobclickAgent.onEvent(this, getString(R.string.ParentsPasswordSettingActivity_submit));
                Tools.closeBoard(this);
                submit();
                break;

            default:
                break;
        }
    }

    /**
     * 表单校验
     */
    private boolean checkEdit() {
        boolean flag = false;
        // Both fields are compared after trimming, so "abc " and "abc" count as equal, and the
        // trimmed text is what gets sent.
        if (password.getText().toString().trim().equals("")) {
            Toast.makeText(this, R.string.pwd_empty, Toast.LENGTH_SHORT).show();
        } else if (!password_.getText().toString().trim().equals(password.getText().toString().trim())) {
            Toast.makeText(this, R.string.repassword_hint, Toast.LENGTH_SHORT).show();
        } else {
            flag = true;
        }

        return flag;

    }

    public void submit() {
        if (checkEdit()) {
            JSONObject json = new JSONObject();
            try {
                // Both ids are added only when both are known, but the password is sent in every
                // case.
                if (child_id != null && adult_id != null) {
                    json.put("child_id", child_id);// 孩子id
                    json.put("adult_id", adult_id);// 用户ID
                }
                json.put("password", password.getText().toString().trim());
                if (HttpUtils.getConnectedType(getApplicationContext()) != -1) {
                    // Runs on the executor held by the app rather than on this screen's own
                    // thread.
                    new MyAsyncTask().executeOnExecutor(mWeCareApp.exec, json);
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.network_unavailable),
                            Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
            }
        }
    }

    class MyAsyncTask extends AsyncTask<JSONObject, Integer, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Keeps the button disabled until onPostExecute, which blocks a second submit while
            // one is in flight.
            submit.setEnabled(false);
            if (dialog == null) {
                // The dialog is built on first use and cleared in onPostExecute, so each submit
                // gets a fresh one.
                dialog = getDialog(R.layout.progress, R.style.dialog, R.string.saving);// 加载对话框效果
            }
            if (dialog != null) {
                dialog.show();
            }
        }

        @Override
        protected JSONObject doInBackground(JSONObject... params) {
            JSONObject result = HttpUtils.postUrlEncodedFormEntityJson(getApplicationContext(),
                    UrlInterface.URL_PARENTSPASSWORD, params[0]);
            if (result == null) {
                result = null;
            }
            return result;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            Log.e("tag", "result= " + result + " ----");
            // Re-enabled for every outcome. A null result (no reply) closes the dialog and shows
            // nothing.
            submit.setEnabled(true);
            if (dialog != null) {
                dialog.cancel();
                dialog = null;
            }
            if (result != null) {
                try {
                    // getInt throws when state is missing or not a number; that case is only
                    // printed and the screen stays open.
                    int state = result.getInt("state");
                    if (state == 0) {
                        finish();
                    } else {
                        resultText.setText(result.optString("msg"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

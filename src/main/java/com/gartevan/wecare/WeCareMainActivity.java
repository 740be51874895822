/*
 * Base activity giving the screens that extend it shared setup and dialogs. onCreate reads the
 * stored user id, registers the activity with the application's activity manager and records the
 * screen size and density; back and destroy take it out again. It offers a progress-dialog
 * builder, a one-button notice and a confirm dialog whose confirm button calls the overridable
 * doOperationDialog, plus a Handler that routes messages to doMessage. obtainedToken posts the
 * user id in a background task, and when the server's token differs from this device's push
 * registration id, it clears application data and finishes.
 */
package com.gartevan.wecare;

import com.gartevan.wecare.utils.UrlInterface;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.gartevan.wecare.utils.HttpUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import org.json.JSONException;
import org.json.JSONObject;

// 主界面的
public class WeCareMainActivity extends WeCareActivity {
    // SharedPreferences
    SharedPreferences sharedPreferences = null;
    /**
     * Screen size and density are filled in onCreate from the default display.
     */
    protected int mScreenWidth;
    protected int mScreenHeight;
    protected float density;
    protected LayoutInflater inflate;
    protected WeCareApp mWeCareApp;
    /**
     * User id read from the ACCOUNT preferences; null before onCreate or when none is stored.
     */
    protected String adult_id = null;

    private void obtainedToken() {
        Log.i("tag", "调用     obtainedToken（）  ");
        // Runs only when a user id exists and the static WeCareApp flag says the token has not
        // been uploaded yet.
        if (adult_id != null && WeCareApp.isUploadToken == false) {
            JSONObject json = null;
            try {
                json = new JSONObject();
                json.put("adult_id", adult_id);
                // A connection type of -1 counts as offline, and only a toast is shown.
                if (HttpUtils.getConnectedType(getApplicationContext()) != -1) {
                    // The task runs on the application's shared executor rather than the default
                    // AsyncTask one.
                    new ObtainTokenAsyncTask().executeOnExecutor(mWeCareApp.exec, json);
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                Log.e("tag", "JSONException ", e);
            }
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferences = getSharedPreferences("ACCOUNT", MODE_PRIVATE);
        if (sharedPreferences != null) {
            adult_id = sharedPreferences.getString("user_id", null);
        }

        mWeCareApp = (WeCareApp) getApplication();
        // Paired with popActivity in onBackPressed and removeStackActivity in onDestroy.
        mWeCareApp.getWeCareActivityManager().pushActivity(this);

        inflate = LayoutInflater.from(this);

        // 获取分辨率
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        mScreenWidth = metric.widthPixels; // 屏幕宽度（像素）
        mScreenHeight = metric.heightPixels; // 屏幕高度（像素）
        density = metric.density; // 屏幕密度（0.75 / 1.0 / 1.5）

        // count is a per-instance field starting at 0, so every new activity logs 0 and then holds
        // 1.
        Log.i("tag", "WeCareActivity.count= " + count);
        count++;
    }

    protected void onStart() {
        super.onStart();

    }

    protected void onStop() {
        super.onStop();

    }

    public void onBackPressed() {
        super.onBackPressed();

        // Guards against mWeCareApp being null before the manager is called.
        if (mWeCareApp == null) {
            mWeCareApp = (WeCareApp) getApplication();
        }
        mWeCareApp.getWeCareActivityManager().popActivity(this);
    }

    protected void onDestroy() {
        super.onDestroy();

        if (mWeCareApp == null) {
            mWeCareApp = (WeCareApp) getApplication();
        }
        mWeCareApp.getWeCareActivityManager().removeStackActivity(this);
    }

    int count = 0;
    // UI部分
    public Handler mHandler = new Handler() {
        // Every message goes to doMessage, which subclasses override; the base version does
        // nothing.
        public void handleMessage(Message msg) {
            doMessage(msg);
            super.handleMessage(msg);
        }
    };

    public void doMessage(Message msg) {
    }

    /**
     * Called by the confirm button of showOperationRemindDialog; subclasses override it to act on
     * the user's confirmation.
     */
    public void doOperationDialog() {

    }

    /**
     * Returns null while inflate is unset, i.e. before onCreate. Otherwise it builds a centered
     * dialog that ignores outside touches, shifted up by a tenth of the screen height: a 1920 px
     * tall screen gives y = -192. The layout must contain progress_msg.
     */
    protected Dialog getDialog(int progress, int style, int text_resid) {

        Dialog dialog = null;

        if (inflate != null) {
            View v = inflate.inflate(progress, null);
            TextView progress_msg = (TextView) v
                    .findViewById(R.id.progress_msg);
            progress_msg.setText(text_resid);
            dialog = new Dialog(this, style);
            dialog.setContentView(v);
            dialog.setCanceledOnTouchOutside(false);
            Window window = dialog.getWindow();
            WindowManager.LayoutParams wl = window.getAttributes();
            wl.gravity = Gravity.CENTER;
            wl.y = -mScreenHeight / 10;
            window.setAttributes(wl);
        }
        return dialog;
    }

    // 不能修改提示
    public void showRemindUnchoiceDialog(int title_resid, int summary_resid) {

        // Shows a notice whose only button closes it; texts are set after show, on the view that
        // is already its content.
        View view = LayoutInflater.from(this).inflate(
                R.layout.remind_unchoice_dialog, null, false);

        final Dialog dialog = new Dialog(this, R.style.plan_dialog);

        dialog.setContentView(view);
        dialog.show();

        TextView titleView = (TextView) view.findViewById(R.id.title);
        titleView.setText(title_resid);

        TextView summaryView = (TextView) view.findViewById(R.id.summary);
        summaryView.setText(summary_resid);

        Button confirm_btn = (Button) view.findViewById(R.id.confirm_btn);

        confirm_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

    }

    // 普通提醒
    public void showOperationRemindDialog(int title_resid, int summary_resid) {
        // Cancel only closes the dialog; confirm calls doOperationDialog first and then closes it.
        View view = LayoutInflater.from(this).inflate(
                R.layout.remind_dialog, null, false);
        final Dialog dialog = new Dialog(this, R.style.plan_dialog);
        dialog.setContentView(view);
        dialog.show();
        TextView titleView = (TextView) view.findViewById(R.id.title);
        titleView.setText(title_resid);

        TextView summaryView = (TextView) view.findViewById(R.id.summary);
        summaryView.setText(summary_resid);

        Button cancel_btn = (Button) view.findViewById(R.id.cancel_btn);

        cancel_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        Button confirm_btn = (Button) view.findViewById(R.id.confirm_btn);
        confirm_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doOperationDialog();
                dialog.cancel();
            }
        });
    }

    /**
     * Checks on a background thread whether this device still holds the user's push token.
     */
    class ObtainTokenAsyncTask extends
            AsyncTask<JSONObject, Integer, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected JSONObject doInBackground(JSONObject... params) {

            String url = UrlInterface.URL_QUERYADULTTOKEN;
            // Posts the id JSON off the main thread; a null result skips every check and is
            // returned as is.
            JSONObject result = HttpUtils.postUrlEncodedFormEntityJson(getApplicationContext(), url, params[0]);

            if (result != null) {
                // optInt yields 0 when state is absent, so a reply without state is handled as
                // success.
                int state = result.optInt("state");
                if (state != 0) {
                    String msg = result.optString("msg");
                    Log.e("tag", "msg= " + msg + " ----");
                } else {
                    Log.i("tag", "获取token成功 result= " + result + " ----");
                    String local_token = PushAgent
                            .getInstance(getApplicationContext())
                            .getRegistrationId();
                    String server_token = result.optString("token");
                    Log.e("tag", "server_token=" + server_token);
                    Log.e("tag", "local_token=" + local_token);
                    if (local_token != null && mWeCareApp != null) {
                        // A different server token clears application data and finishes the
                        // activity; a null local id skips the comparison.
                        if (!local_token.equals(server_token)) {
                            mWeCareApp.exitCleanApplicationData(WeCareMainActivity.this);
                            finish();
                        }
                    }
                }
            }
            return result;
        }

        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            // The result is only logged here; all decisions were made in doInBackground.
            Log.i("tag", "平台id token result= " + result + " ----");

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Analytics pause and resume are paired with the activity's own pause and resume.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}

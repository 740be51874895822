package com.gartevan.wecare.AppLock;

import com.gartevan.wecare.utils.UrlInterface;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.gartevan.wecare.R;
import com.gartevan.wecare.utils.JsonPostRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Asks the user to approve locking an app on a device for a chosen number of minutes, then pushes
 * that choice to the server.
 */
public class AppLockDialog extends Dialog implements View.OnClickListener, Response.ErrorListener, Response.Listener<JSONObject> {

    @Bind(R.id.dialog_app_lock_tv_tip)
    TextView tv_tip;

    @Bind(R.id.dialog_app_lock_np_time)
    NumberPicker np_time;

    @Bind(R.id.dialog_app_lock_btn_no)
    Button btn_no;

    @Bind(R.id.dialog_app_lock_btn_yes)
    Button btn_yes;

    private String device_id;
    private String package_name;
    private Dialog dialog;

    private AppLockDialogListener listener;
    private String[] times;
    private Intent intent;
    private Context context;
    private String title;
    private static RequestQueue sRequestQueue;


    /**
     * Only this constructor sets the listener and the intent, and both are used by onCreate and
     * onClick.
     */
    public AppLockDialog(Context context, Intent intent, AppLockDialogListener listener) {
        super(context, R.style.dialog);
        this.listener = listener;
        this.intent = intent;
        this.context = context;
    }

    public AppLockDialog(Context context, String title) {
        super(context, R.style.dialog);
        this.title = title;
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_app_lock);
        ButterKnife.bind(this);
        // The user has to answer with yes or no. Back press does not close the dialog.
        setCancelable(false);
        // A separate progress dialog is shown while the push request is pending.
        dialog = getDialog();
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.gravity = Gravity.CENTER;
        window.setAttributes(wl);
        btn_yes = (Button) findViewById(R.id.dialog_app_lock_btn_yes);
        btn_no = (Button) findViewById(R.id.dialog_app_lock_btn_no);
        btn_yes.setOnClickListener(this);
        btn_no.setOnClickListener(this);

        // The intent extras give the target device, the package and the prompt text.
        if (intent != null && intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();
            device_id = bundle.getString("device_id");
            package_name = bundle.getString("package_name");
            tv_tip.setText(bundle.getString("info"));
        } else {
            tv_tip.setText(title);
        }

        // Picker labels are "5", "10", … "120", in 5-minute steps. The picker value is an index
        // into this array.
        times = new String[24];
        for (int i = 0; i < 24; i++) {
            times[i] = 5 * (i + 1) + "";
        }
        np_time.setDisplayedValues(times);
        np_time.setMaxValue(times.length - 1);
        np_time.setMinValue(0);
        // Index 5 preselects "30".
        np_time.setValue(5);
        //阻止子控件获取焦点，禁止手动输入
        np_time.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_app_lock_btn_no:
                dismiss();
                if (listener != null) {
                    listener.onNo();
                }
                break;
            case R.id.dialog_app_lock_btn_yes:
                // The progress dialog is shown before the request is queued. The response
                // callbacks close it. onYes runs as soon as the request is queued, not when the
                // server answers.
                dialog.show();
                agreeAppLockRequest();
                dismiss();
                if (listener != null) {
                    listener.onYes();
                }
                break;
        }
    }

    private void agreeAppLockRequest() {
        Map<String, String> map = new HashMap<>();
        map.put("device_id", device_id);
        map.put("package_name", package_name);
        // Sends the label, not the index. For example, index 5 sends "30".
        map.put("valid_time", times[np_time.getValue()] + "");
        map.put("valid", 1 + "");
        requestData(
                UrlInterface.localDomain + "app/v1/appmanagepwd/push",
                map);

    }

    private void requestData(String url, Map<String, String> map) {
        JsonPostRequest jsonPostRequest = new JsonPostRequest(
                url,
                this,
                this,
                map);

        // 15-second timeout, no retries, backoff multiplier 1.
        jsonPostRequest.setRetryPolicy(new DefaultRetryPolicy(
                15000,
                0, 1));
        // One request queue is created on first use and shared by later calls.
        if (sRequestQueue == null) {
            sRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        sRequestQueue.add(jsonPostRequest);
    }


    @Override
    public void onErrorResponse(VolleyError volleyError) {
        dialog.dismiss();
        Toast.makeText(context, R.string.net_error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResponse(JSONObject jsonObject) {
        // The response body is ignored. A reply only closes the progress dialog.
        dialog.dismiss();

    }


    /**
     * 创建等待框
     */
    protected Dialog getDialog() {
        View v = getLayoutInflater().inflate(R.layout.progress, null);
        TextView view = (TextView) v.findViewById(R.id.progress_msg);
        final Dialog dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(v);
        dialog.setCanceledOnTouchOutside(false);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.gravity = Gravity.CENTER;
        window.setAttributes(wl);
        return dialog;
    }

    public interface AppLockDialogListener {
        void onYes();

        void onNo();
    }

    /**
     * Points a dialog that is already open at a new device and package, and updates the prompt.
     * The picker keeps its current value.
     */
    public void update(Bundle bundle) {
        device_id = bundle.getString("device_id");
        package_name = bundle.getString("package_name");
        tv_tip.setText(bundle.getString("info"));
    }
}

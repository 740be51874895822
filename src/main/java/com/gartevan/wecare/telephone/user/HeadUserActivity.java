/*
 * Shows the signed-in user's profile and a menu of help pages. onCreate reads the stored user id
 * and name from the "ACCOUNT" preferences, shows the name immediately, and sends a user-info
 * request built from the id as JSON. The phone number appears later, when a GetUserResp event
 * reaches onEventMainThread. Tapping one of the four option rows opens either a web page screen
 * with a URL and title, or the about screen.
 */
package com.gartevan.wecare.telephone.user;

import com.gartevan.wecare.utils.UrlInterface;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.data.entity.GetUserReq;
import android.data.entity.GetUserResp;
import android.data.remote.HttpImpl;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.gartevan.wecare.R;
import com.gartevan.wecare.WeCareActivity;
import com.gartevan.wecare.about.AboutUsActivity;
import com.gartevan.wecare.telephone.help.WebActivity;
import com.google.gson.Gson;

public class HeadUserActivity extends WeCareActivity implements View.OnClickListener {

    @Bind(R.id.button_back)
    Button buttonBack;
    @Bind(R.id.textview_title)
    TextView textviewTitle;
    @Bind(R.id.user_icon_img)
    ImageView userIconImg;
    @Bind(R.id.name_tv)
    TextView nameTv;
    @Bind(R.id.phone_tv)
    TextView phoneTv;
    @Bind(R.id.support_layout)
    RelativeLayout supportLayout;
    @Bind(R.id.help_layout)
    RelativeLayout helpLayout;
    @Bind(R.id.feedback_layout)
    RelativeLayout feedbackLayout;
    @Bind(R.id.about_us_layout)
    RelativeLayout aboutUsLayout;

    SharedPreferences sharedPreferences = null;
    String adult_id = null;
    String adult_name = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_head_user);
        // Binding must follow setContentView, because the bound views are looked up in that
        // content.
        ButterKnife.bind(this);
        // The back button gets this activity as a plain listener, in addition to the field that
        // ButterKnife binds.
        findViewById(R.id.button_back).setOnClickListener(this);

        sharedPreferences = getSharedPreferences("ACCOUNT", Context.MODE_PRIVATE);

        if (sharedPreferences != null) {
            adult_id = sharedPreferences.getString("user_id", null);
            adult_name = sharedPreferences.getString("user_name", null);

            // The label stays in the default colour, and the value inside the font tag renders in
            // black once passed through Html.fromHtml.
            String nameStr = "姓名：<font color='#000000'>" + adult_name + "</font>";
            nameTv.setText(Html.fromHtml(nameStr));

            GetUserReq req = new GetUserReq(adult_id);
            // No response is read here. The phone field is filled only when onEventMainThread
            // receives a GetUserResp.
            HttpImpl.getInstance().getUserInfo(new Gson().toJson(req));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_back:
                finish();
                break;
        }
    }

    @Override
    public void onEventMainThread(Object event) {
        // The superclass is called first so base-class event handling still runs. Events other
        // than GetUserResp are ignored in this class.
        super.onEventMainThread(event);
        if (event instanceof GetUserResp) {
            GetUserResp resp = (GetUserResp) event;
            String numberStr = "手机号码：<font color='#000000'>" + resp.getAdultNumber() + "</font>";
            phoneTv.setText(Html.fromHtml(numberStr));
        }
    }

    /**
     * These ids are the same four rows the generated binder wires to this method.
     */
    @OnClick({R.id.support_layout, R.id.help_layout, R.id.feedback_layout, R.id.about_us_layout})
    public void onViewClicked(View view) {

        // Each page URL is the shared UrlInterface.localDomain prefix followed by a page path.
        String supportUrl = UrlInterface.localDomain + "file/html/wechatSupport.html";
        String helpUrl = UrlInterface.localDomain + "file/html/explanation.html";
        String faeUrl = UrlInterface.localDomain + "file/html/feedback.html";

        Intent intent;
        switch (view.getId()) {
            case R.id.support_layout:
                // WebActivity is given the page via the "url" extra and its heading via the
                // "title" extra.
                intent = new Intent().setClass(HeadUserActivity.this, WebActivity.class);
                intent.putExtra("url", supportUrl);
                intent.putExtra("title", "微信公众号/客户支持");
                startActivity(intent);
                break;
            case R.id.help_layout:
                intent = new Intent().setClass(HeadUserActivity.this, WebActivity.class);
                intent.putExtra("url", helpUrl);
                intent.putExtra("title", "帮助说明");
                startActivity(intent);
                break;
            case R.id.feedback_layout:
                intent = new Intent().setClass(HeadUserActivity.this, WebActivity.class);
                intent.putExtra("url", faeUrl);
                intent.putExtra("title", "意见反馈");
                startActivity(intent);
                break;
            case R.id.about_us_layout:
                // The about screen is opened without extras.
                intent = new Intent().setClass(HeadUserActivity.this, AboutUsActivity.class);
                startActivity(intent);
                break;
        }
    }
}

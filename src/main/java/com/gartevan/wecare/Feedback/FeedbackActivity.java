/*
 * Runs a feedback chat screen in which the user's messages and the service's replies are kept in a
 * local table and listed through FeedbackListAdapter. On start, with a connection, it posts the
 * timestamp of the last stored message to URL_FEEDBACK_LIST, stores each returned entry as a
 * message row plus a reply row, then lists the table. Offline, it lists the table directly.
 * Sending posts the text to URL_FEEDBACK and shows it at once through handler message 1. Both
 * requests share one Volley queue and answer in onResponse or onErrorResponse, and each of those
 * closes the loading dialog.
 */
package com.gartevan.wecare.Feedback;

import com.gartevan.wecare.utils.UrlInterface;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.gartevan.wecare.Feedback.Items.BaseFeedbackItem;
import com.gartevan.wecare.R;
import com.gartevan.wecare.WeCareActivity;
import com.gartevan.wecare.database.SQlFeedbackImpl;
import com.gartevan.wecare.database.SQlUserInfoImpl;
import com.gartevan.wecare.model.UserInfo;
import com.gartevan.wecare.utils.HttpUtils;
import com.gartevan.wecare.utils.JsonPostRequest;
import com.gartevan.wecare.utils.ToastUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedbackActivity extends WeCareActivity implements
		Response.Listener<JSONObject>, Response.ErrorListener {
	private String TAG = FeedbackActivity.class.getSimpleName();
	private FeedbackListAdapter mAdapter;

	private SQlFeedbackImpl sQlFeedback;

	/**
	 * 返回操作的TextView
	 */
	@Bind(R.id.back_tv)
	TextView mBackTv;
	/**
	 * 标题布局
	 */
	@Bind(R.id.commonTitle)
	RelativeLayout mCommonTitle;
	/**
	 * 加载的ListView
	 */
	@Bind(R.id.feedbackLv)
	ListView mListView;
	/**
	 * 编写反馈信息的EditText
	 */
	@Bind(R.id.feedbackFaceEdt)
	EditText mFeedbackFaceEdt;
	/**
	 * 发送按钮
	 */
	@Bind(R.id.feedbackSendBtn)
	Button mFeedbackSendBtn;

	private RequestQueue mRequestQueue;
	private JsonPostRequest jsonPostRequest;
	private Dialog mLoadingDialog;

	/**
	 * Holds the last message built by doMessage case 1, and case 2 writes this object to the
	 * database; it stays null until a message has been sent.
	 */
	private FeedbackDetailItem model;
	private BaseFeedbackItem item;
	/**
	 * User id read from the ACCOUNT preferences. When it is null, requestMsg sends nothing and
	 * sendTextMsg posts an empty map.
	 */
	private String adult_id;
	private SharedPreferences sharedPreferences = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.activity_feedback);

		// Binding must come before onCreate() below, which uses mListView, mFeedbackFaceEdt and
		// mFeedbackSendBtn.
		ButterKnife.bind(this);
		sQlFeedback = new SQlFeedbackImpl(this);
		mRequestQueue = Volley.newRequestQueue(this);
		// 加载本地存储的数据

		sharedPreferences = getSharedPreferences("ACCOUNT",
				Context.MODE_PRIVATE);
		if (null != sharedPreferences) {
			adult_id = sharedPreferences.getString("user_id", null);
		}

		mLoadingDialog = getDialog(R.layout.progress, R.style.dialog,
				R.string.loading);
		// Closed later by a response, an error, a missing user id, any handler message, or the
		// offline load in setListDate.
		showDialog();
		onCreate();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		hideSoftInput();
		if (mRequestQueue != null) {
			// Stops the dispatcher threads of the queue created in onCreate.
			mRequestQueue.stop();
		}
	}

	private void onCreate(){
		initChat();
		// A result of -1 from getConnectedType is treated as no connection.
		if(HttpUtils.getConnectedType(getApplicationContext())!=-1) {
			requestMsg();
		}else{
			setListDate();
		}
	}

	/**
	 * 发送按钮操作
	 */
	@OnClick(R.id.feedbackSendBtn)
	void senMsg(){
		sendTextMsg();
	}

	/**
	 * 返回按钮操作
	 */
	@OnClick(R.id.back_tv)
	void back(){
		FeedbackActivity.this.finish();
	}

	/**
	 * 隐藏輸入法
	 */
	private void hideSoftInput() {
		View view = getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			inputmanger
					.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	private void initChat() {
		mListView.setDividerHeight(0);
		// Transcript模式网上说是让ListView有像控制台一样的效果，新内容自动加在最下面，并保持在底部位置
		mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		mAdapter = new FeedbackListAdapter(getApplicationContext());
		mListView.setAdapter(mAdapter);
		// Posted so the focus and selection change run after the list has been laid out.
		mListView.post(new Runnable() {

			@Override
			public void run() {
				mListView.requestFocusFromTouch();
				mListView.setSelection(mListView.getBottom());
			}
		});
		mFeedbackFaceEdt.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				// The send button's color tracks whether the field has text: translucent_bg when
				// it does, black_200 when it is empty.
				String content = mFeedbackFaceEdt.getText().toString();
				if (!TextUtils.isEmpty(content)) {
					mFeedbackSendBtn.setBackgroundColor(getResources().getColor(R.color.translucent_bg));
				} else {
					mFeedbackSendBtn.setBackgroundColor(getResources().getColor(R.color.black_200));
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	@Override
	public void doMessage(Message msg) {
		super.doMessage(msg);

		// Every handled message closes the loading dialog first.
		dismissDialog();

		switch (msg.what) {
			case 1:
				// Shows the text still in the input field as a local type "0" entry with an empty
				// timestamp, then clears the field. The request map already holds the text, so
				// clearing the field does not change what is posted.
				BaseFeedbackItem item = new BaseFeedbackItem(this);
				model = new FeedbackDetailItem();
				model.setContent(mFeedbackFaceEdt.getText().toString());
				model.setType("0");
				model.setSuggestTimeStamp("");
				model.setUserID(adult_id);
				item.setObject(model);
				mAdapter.add(item);
				mFeedbackFaceEdt.setText("");
				mAdapter.notifyDataSetChanged();
				break;

			case 2:
				// Stores the model built by case 1. add returns a long that is only logged.
				long flag = sQlFeedback.add(model);
				Log.i("反馈插入数据库", "" + flag);
				break;
		}
	}

	private void requestData(String url, Map<String, String> map) {
		jsonPostRequest = new JsonPostRequest(url, this, this, map);
		// A 5000 ms timeout with 0 retries, so a slow server reaches onErrorResponse after a
		// single attempt.
		jsonPostRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		mRequestQueue.add(jsonPostRequest);
	}

	private void sendTextMsg() {
		SQlUserInfoImpl mSQlUserInfoImpl = new SQlUserInfoImpl(getApplicationContext());
		List<UserInfo> userInfos = mSQlUserInfoImpl.findUserInfos(adult_id);

		String msg = mFeedbackFaceEdt.getText().toString();
		try {
			if (!TextUtils.isEmpty(msg)) {
				if (HttpUtils
						.getConnectedType(getApplicationContext()) != -1) {
					Map<String, String> map = new HashMap<>();
					// Without a user id the map stays empty, yet the message is still shown and
					// the request still posted.
					if (adult_id != null) {

						map.put("suggest_msg", msg);
						map.put("suggest_name", adult_id);
						if (userInfos != null && userInfos.size() > 0)
						{
							// Profile attributes fill the contact fields: attribute_3 as phone,
							// attribute_7 as email and attribute_8 as qq. A later row with the
							// same attribute overwrites an earlier one, and a field with no
							// matching row is left out.
							for (UserInfo userInfo : userInfos) {
								String attribute = userInfo.getAttribute();
								String attribute_value = userInfo
										.getAttribute_value();
								if (UserInfo.Table.attribute_3
										.equals(attribute)) {
									map.put("suggest_phone", attribute_value);
								} else if (UserInfo.Table.attribute_7
										.equals(attribute)) {
									map.put("suggest_email", attribute_value);
								} else if (UserInfo.Table.attribute_8
										.equals(attribute)) {
									map.put("suggest_qq", attribute_value);
								}
							}
						} else {
							// With no stored profile, the three contact fields are sent blank.
							map.put("suggest_phone", "");
							map.put("suggest_email", "");
							map.put("suggest_qq", "");

						}

					}
					// Message 1 (doMessage's case 1) is queued before the request, so the text
					// appears in the list whether or not the post succeeds.
					mHandler.sendEmptyMessage(1);
					requestData(
							UrlInterface.URL_FEEDBACK,
							map);
				} else {

					ToastUtil.show(FeedbackActivity.this,
							R.string.network_unavailable);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void requestMsg() {
		try {
			Map<String, String> map = new HashMap<>();
			if (adult_id != null) {
				List<FeedbackDetailItem> items = sQlFeedback
						.findFeedbackDetailItems(adult_id, "0");
				if (items != null && items.size() != 0) {
					// time_stamp is the suggestTimeStamp of the last row in the type "0" list;
					// with three stored messages it is the third one's, and with none it is blank.
					map.put("time_stamp", items.get(items.size() - 1)
							.getSuggestTimeStamp());

				} else {
					map.put("time_stamp", "");
				}
				map.put("suggest_name", adult_id);
				requestData(
						UrlInterface.URL_FEEDBACK_LIST,
						map);
			} else {
				dismissDialog();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onErrorResponse(VolleyError arg0) {
		dismissDialog();
		ToastUtil.show(this, R.string.network_unavailable);
	}

	@Override
	public void onResponse(JSONObject result) {
		try {
			dismissDialog();

			Log.i("返回数据", result.toString());
			// Only state "1" is handled. Any other state ends with the dialog closed and nothing
			// shown.
			if ("1".equals(result.optString("state"))) {

				if (!result.isNull("suggests")) {

					JSONArray array = result.getJSONArray("suggests");
					int count = array.length();
					// Each entry becomes two rows sharing its time_stamp and reply_time: type "0"
					// holding suggest_msg and type "1" holding suggest_reply. Three suggests, for
					// example, store six rows, and UNIQUE(suggestTimeStamp, userID, type) lets
					// each pair coexist.
					for (int i = 0; i < count; i++) {

						JSONObject mBody = array.getJSONObject(i);

						FeedbackDetailItem model = new FeedbackDetailItem();

						model.setType("0");
						if (!mBody.isNull("suggest_msg")) {
							model.setContent(mBody.optString("suggest_msg"));
						}

						if (!mBody.isNull("time_stamp")) {

							model.setSuggestTimeStamp(mBody
									.optString("time_stamp"));
						}

						if (!mBody.isNull("reply_time")) {

							model.setReplyTimeStamp(mBody
									.optString("reply_time"));
						}

						model.setUserID(adult_id);
						sQlFeedback.add(model);

						FeedbackDetailItem model2 = new FeedbackDetailItem();
						model2.setType("1");

						if (!mBody.isNull("suggest_reply")) {

							model2.setContent(mBody.optString("suggest_reply"));
						}

						if (!mBody.isNull("reply_time")) {

							model2.setReplyTimeStamp(mBody
									.optString("reply_time"));
						}

						if (!mBody.isNull("time_stamp")) {

							model2.setSuggestTimeStamp(mBody
									.optString("time_stamp"));
						}

						model2.setUserID(adult_id);
						sQlFeedback.add(model2);
					}
					// Adapter items then come from the whole table, not from the array.
					setListDate();

				} else {

					// A response without suggests shows its msg text as a type "1" reply, added
					// through addEnd.
					FeedbackDetailItem model = new FeedbackDetailItem();

					model.setType("1");
					model.setContent(result.optString("msg"));
					model.setReplyTimeStamp("");
					model.setUserID(adult_id);
					BaseFeedbackItem item = new BaseFeedbackItem(this);
					item.setObject(model);
					mAdapter.addEnd(item);
					mAdapter.notifyDataSetChanged();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void showDialog() {
		// Both guards make the call do nothing when the dialog is already in the wanted state.
		if (mLoadingDialog != null && !mLoadingDialog.isShowing()) {

			mLoadingDialog.show();
		}
	}

	private void dismissDialog() {
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {

			mLoadingDialog.dismiss();
		}
	}

	private void setListDate() {
		dismissDialog();
		// Reads this user's rows with "" as the type argument, where requestMsg passes "0". It
		// then appends one BaseFeedbackItem per row to the adapter without clearing it first.
		List<FeedbackDetailItem> items = sQlFeedback.findFeedbackDetailItems(
				adult_id, "");
		if (items != null) {

			for (int i = 0; i < items.size(); i++) {
				BaseFeedbackItem item = new BaseFeedbackItem(this);
				item.setObject(items.get(i));
				mAdapter.add(item);
			}
			mAdapter.notifyDataSetChanged();
		}

	}

}

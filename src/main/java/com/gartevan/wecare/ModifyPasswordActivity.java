/*
 * Lets a signed-in user change their password. onCreate reads the user id and the stored password
 * hash from the account preferences. The submit button runs checkEdit, which compares the MD5 of
 * the typed old password with that hash and validates the new one. When the checks pass and a
 * connection exists, submit posts the id and the hashed new password through MyAsyncTask. In the
 * background the task saves the new hash to preferences when the server returns state 0, then,
 * back on the main thread, closes the screen.
 */
package com.gartevan.wecare;

import com.gartevan.wecare.utils.UrlInterface;

import android.app.Dialog;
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

import com.gartevan.wecare.utils.HttpUtils;
import com.gartevan.wecare.utils.StrCheckTools;
import com.gartevan.wecare.utils.StringUtils;
import com.gartevan.wecare.utils.Tools;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPasswordActivity extends WeCareActivity  implements View.OnClickListener {
	
	ImageButton back;
	TextView title;
	Button submit;
	EditText old_password;
	EditText password;
	EditText password_;
	

	
	private LayoutInflater inflate;
	/**
	 * Stays null when no user id is stored, in which case the request is sent without an adult_id
	 * field.
	 */
	String adult_id = null;
	String adult_password = "";
	SharedPreferences sharedPreferences = null;
	/**
	 * Built lazily on first use and set back to null after it is cancelled, so each request
	 * creates a fresh progress dialog.
	 */
	Dialog dialog = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_password_setting);
		inflate = LayoutInflater.from(this);
		// Uses the application's cached account preferences when present, otherwise opens the
		// private "ACCOUNT" file directly.
		if(((WeCareApp)getApplication()).account_sharedPreferences != null ){
			sharedPreferences = ((WeCareApp)getApplication()).account_sharedPreferences;
		}else{
			sharedPreferences = getSharedPreferences("ACCOUNT", MODE_PRIVATE);
		}
		back = (ImageButton) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.title);
		submit = (Button)findViewById(R.id.submit);
		back.setOnClickListener(this);
		submit.setOnClickListener(this);
		
		old_password = (EditText)findViewById(R.id.old_password);
		password = (EditText)findViewById(R.id.password);
		password_ = (EditText)findViewById(R.id.password_);
		

		if( sharedPreferences != null){
			adult_id = sharedPreferences.getString("user_id", null);
			adult_password = sharedPreferences.getString("user_password", "");
		}
		
	}

	@Override
	public void onBackPressed(){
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
			MobclickAgent.onEvent(this, getString(R.string.ModifyPasswordActivity_back));
			finish();
			overridePendingTransition(R.anim.invariant_anim, R.anim.outdowntoup);
			break;
		case R.id.submit:
			MobclickAgent.onEvent(this, getString(R.string.ModifyPasswordActivity_submit));
			Tools.closeBoard(this);
			submit();
			break;
			
		
		default:
			break;
		}
	}
	
	
	
	
	/**
	 * Shows a toast for the first rule that fails and returns false, checking in this order: old
	 * password matches, new password is not empty, new password passes checkDigitAndChar,
	 * confirmation equals the new password, confirmation passes the same check. Only when every
	 * rule passes does it return true.
	 */
	private boolean checkEdit(){
		String odlPwd = old_password.getText().toString().trim();
		String pwdMd5 = null;
		String passwordStr = password.getText().toString().trim();
		String password2Str = password_.getText().toString().trim();
		
		// an empty old password never matches the stored hash
		if(null!=odlPwd&&!"".equals(odlPwd)){
			pwdMd5 = StringUtils.md5(odlPwd);
		}
		
		// pwdMd5 is still null when the old-password field was blank, and equals(null) is false,
		// so a blank entry always lands on the old-password toast.
		if(!adult_password.equals(pwdMd5)){
			Toast.makeText(this, R.string.old_password_hint, Toast.LENGTH_LONG).show();
		}else if("".equals(passwordStr)){
			Toast.makeText(this, R.string.new_password_hint, Toast.LENGTH_LONG).show();
		}else if(!StrCheckTools.checkDigitAndChar(passwordStr)){
			Toast.makeText(this, R.string.tip_reg_pass, Toast.LENGTH_LONG).show();
		}else if(!passwordStr.equals(password2Str)){
			Toast.makeText(this, R.string.repassword_hint, Toast.LENGTH_LONG).show();
		}else if(!StrCheckTools.checkDigitAndChar(password2Str)){
			Toast.makeText(this, R.string.tip_reg_pass, Toast.LENGTH_LONG).show();
		}else{
			return true;
		}
		return false;
		
	}
	
	
	
	
	
		/**
		 * The new password is trimmed and hashed here a second time, the same way checkEdit read
		 * it. A connection type of -1 is treated as offline, so no task starts. A JSONException is
		 * only logged and nothing is shown to the user.
		 */
		public    void submit() {
		if( checkEdit() ){
			JSONObject json = new JSONObject();
			try {
				if(adult_id != null)
				json.put("adult_id", adult_id);
				json.put("adult_pwd", StringUtils.md5(password.getText().toString().trim()));
				int getConnectedType = HttpUtils.getConnectedType(ModifyPasswordActivity.this.getApplicationContext());
				if( getConnectedType != -1 ){
					new MyAsyncTask().executeOnExecutor(mWeCareApp.exec, json);
				}else{
					Toast.makeText(ModifyPasswordActivity.this.getApplicationContext(), getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				Log.e("tag", "JSON格式不正确", e);
			}
		}
	}

	
	class MyAsyncTask extends AsyncTask<JSONObject, Integer, JSONObject>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Disabling submit keeps a second request from starting while this one is in flight.
			// onPostExecute turns it back on.
			submit.setEnabled(false);
			if( dialog == null ){
				dialog = getDialog(R.layout.progress, R.style.dialog, R.string.saving);
			}
			if( dialog  != null )
				dialog.show();
		}
		
		@Override
		protected JSONObject doInBackground(JSONObject... params) {
			String url = UrlInterface.URL_MODIFYPASSWORD;
			JSONObject result = HttpUtils.postUrlEncodedFormEntityJson(ModifyPasswordActivity.this.getApplicationContext(), url, params[0]);
			// This runs off the main thread. commit writes synchronously, so the new hash is
			// already stored when onPostExecute runs. Any later screen that reads "user_password"
			// therefore compares against the new value.
			if( result != null ){
				int state = result.optInt("state");
				if( state == 0 ){
					String user_password = params[0].optString("adult_pwd");
					SharedPreferences.Editor localEditor =  sharedPreferences.edit();
					localEditor.putString("user_password", user_password);
					localEditor.commit();
				}
				return result;
			}
			return null;
			
		}
		
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			Log.i("tag", "result= " + result + " ----");
			submit.setEnabled(true);
			if( dialog != null ){
				dialog.cancel();
				dialog = null;
			}
			
			// A null result, meaning no usable response, and a nonzero state both leave the screen
			// open. The nonzero case only logs the server's msg, with no toast.
			if( result != null ){
				int state = result.optInt("state");
				if( state == 0 ){
					Toast.makeText(ModifyPasswordActivity.this.getApplicationContext(), R.string.modify_success, Toast.LENGTH_SHORT).show();
					finish();
					overridePendingTransition(R.anim.invariant_anim, R.anim.outdowntoup);
				}else{
					String msg = result.optString("msg");
					Log.e("tag", msg);
				}
			}
		}
		
	}

}

package com.gartevan.wecare.xg;

import com.gartevan.wecare.utils.UrlInterface;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.gartevan.wecare.WeCareApp;
import com.gartevan.wecare.util.CommonUtil;
import com.gartevan.wecare.service.MessageService;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Push receiver. It stores each shown notification, hands text messages to MessageService, and
 * reports registration through a broadcast.
 */
public class MessageReceiver extends XGPushBaseReceiver{
	/**
	 * When false, onTextMessage drops every incoming message.
	 */
	public static boolean enabled = true;
	
	// Toasts are only shown when the server address is the test server
	private void showToast(Context context, String message){
		if(UrlInterface.URL_default.startsWith(UrlInterface.localDomain)){
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onDeleteTagResult(Context context, int errorCode, String tagName) {
		if (context==null) {
			return;
		}
        String text = "";
        if (errorCode == 0) {
            text = "\"" + tagName + "\"删除成功";
        } else {
            text = "\"" + tagName + "\"删除失败,错误码：" + errorCode;
        }
        Log.d("tag", text);
        showToast(context,text);
	}

	@Override
	public void onNotifactionClickedResult(Context context,
			XGPushClickedResult result) {
		if (context==null) {
			return;
		}
        if (result == null) {
            return;
        }
        String text = "通知被打开 :" + result;

        // 获取自定义key-value
        String customContent = result.getCustomContent();
        // Custom content is parsed as JSON and only "key" is logged. Malformed JSON is printed and
        // otherwise ignored.
        if (customContent != null && customContent.length() != 0) {
            try {
                JSONObject obj = new JSONObject(customContent);
                if (!obj.isNull("key")) {
                    String value = obj.getString("key");
                    Log.d("tag", "get custom value:" + value);
                }
                
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Log.d("tag", text);
        showToast(context,text);
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public void onNotifactionShowedResult(Context context,
			XGPushShowedResult result) {
		if (context==null) {
			return;
		}
        if (result == null) {
            return;
        }
        
        PushMessage msg = new PushMessage();
        
        msg.setMsgId(Long.valueOf(result.getMsgId()));// 长
        msg.setTitle(result.getTitle());//String
        msg.setContent(result.getContent());//String
        msg.setActivity(result.getActivity());//String
        
        // The stored time is the local time at which the notification was shown, formatted as
        // yyyy-MM-dd HH:mm:ss.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar curTime = Calendar.getInstance(); 
        String pushMsgTime = f.format(curTime.getTime());
        msg.setTime(pushMsgTime);
        
        PushMessageStore pmsDao = PushMessageStore.getInstance(context);
        pmsDao.insert(msg);
        
        showToast(context,"您有1条新消息, " + "通知被展示 ， " + result.toString());
	}

	@Override
	public void onRegisterResult(Context context, int errorCode,
			XGPushRegisterResult result) {
		Log.i("tag", "MessageReceiver已经接收信鸽注册广播");
        Intent intent = new Intent();
        // Listeners read "flag": 0 on success, together with token and account, and -1 on failure.
        intent.setAction("com.gartevan.wecare.xg.register");
		if (context==null||result==null) {
			intent.putExtra("flag",-1);
			context.sendBroadcast(intent);
            return;
        }
        intent.putExtra("flag",errorCode);
        if (errorCode == 0) {
            String token = result.getToken();
            Log.i("tag", "注册成功！！！" + "  Token= " + result.getToken());
            
            String account = result.getAccount();
            intent.putExtra("token", token);
            intent.putExtra("account", account);
        } else {
        	// A nonzero errorCode is overwritten with -1, so listeners never see the actual code.
        	intent.putExtra("flag",-1);
            Log.i("tag","注册失败！！！");
        }
        context.sendBroadcast(intent);
	}

	@Override
	public void onSetTagResult(Context context, int errorCode, String tagName) {
		if (context==null) {
			return;
		}
        String text = "";
        if (errorCode == 0) {
            text = "\"" + tagName + "\"设置成功";
        } else {
            text = "\"" + tagName + "\"设置失败,错误码：" + errorCode;
        }
        Log.d("tag", text);
        showToast(context,text);
	}

	@Override
	public void onTextMessage(Context context, XGPushTextMessage message) {
		if (context==null) {
			return;
		}
		if(message!=null&&enabled){
			Log.e("tag", "MessageReceiver onTextMessage收到的消息 " + message.getContent());
			// Messages are handled only while both user_id and user_name in ACCOUNT are non-empty.
			// Otherwise they are dropped.
			SharedPreferences pf = context.getSharedPreferences("ACCOUNT", Context.MODE_PRIVATE);
			if(pf!=null){
				String userId = pf.getString("user_id", null);
				String userName = pf.getString("user_name", null);
				if (userId != null&&userName!=null&&userId.length()>0&&userName.length()>0) {
					String title = message.getTitle();
					String content = message.getContent();
					// A numeric title of 6, 7 or 8 whose content names no .aac or .amr file only
					// triggers a pull_type broadcast. For example, title "7" with content "a.amr"
					// falls through to the normal message path.
					if(CommonUtil.isNumeric(title)){
						int pullType = Integer.parseInt(title);
						if (pullType == 8 || pullType == 7 ||pullType==6) {
							if (!Pattern.compile(".*(\\.aac|\\.amr).*")
									.matcher(content).matches()) {
								Intent rIntent = new Intent();
								rIntent.setAction("com.gartevan.wecare.service.messageservice");
								rIntent.putExtra("pull_type", pullType);
								context.sendBroadcast(rIntent);
								showToast(context,content);
								return;
							}
						}
					}
					
					Intent intent = new Intent();
					intent.setAction("org.agoo.android.intent.action.RECEIVE");
					intent.putExtra("title", title);
					intent.putExtra("content", content);
					// If the service is already running it gets a broadcast. Otherwise it is
					// started with the same intent, so the message is carried by the start intent.
					if (CommonUtil.isServiceRunning(context.getApplicationContext(),
							"com.gartevan.wecare.service.MessageService")) {
						context.sendBroadcast(intent);
					} else {
						intent.setClass(context, MessageService.class);
						context.startService(intent);
					}
					showToast(context,content);
				}
			}
		}
		
	}

	@SuppressLint("NewApi")
	@Override
	public void onUnregisterResult(Context context, int errorCode) {
		if (context==null) {
			return;
		}
        String text = "";
        if (errorCode == 0) {
            text = "反注册成功";
            // The registration flag is reset to -1 only when unregistering succeeds.
            WeCareApp.xgRegisterFlag = -1;
        } else {
            text = "反注册失败" + errorCode;
        }
        Log.d("tag", text);
	}
}

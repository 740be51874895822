/*
 * Shows the details of one alarm record passed in the launching Intent and, for SOS alarms, lets
 * the user play its recorded voice clip. onCreate picks the SOS or plain layout by the numeric
 * alarm type. It then fills in the device name, source, time and a type-specific HTML message, and
 * rewires the links in that message so a tap opens the map screen for the same alarm. For SOS
 * alarms, onStart downloads the clip on a background thread when the local file is absent or its
 * duration is below one. The thread posts what_2, which doMessage turns into a refresh of the clip
 * length label. Playback shares one MediaPlayer field between onClick, setMediaPlayer and onStop.
 */
package com.gartevan.wecare.alarm;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartevan.wecare.R;
import com.gartevan.wecare.WeCareActivity;
import com.gartevan.wecare.model.AlarmInfo;
import com.gartevan.wecare.utils.HttpFileUtils;
import com.gartevan.wecare.utils.HttpUtils;
import com.gartevan.wecare.utils.Tools;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;

public class AlarmInfoDetailActivity extends WeCareActivity implements View.OnClickListener {
	
	/**
	 * Created lazily by setMediaPlayer and set back to null whenever it is released, so a null
	 * value means the next tap builds a new player.
	 */
	private MediaPlayer mediaPlayer = null;//用于播放声音
	/**
	 * Frame animation taken from audio_anim's background while the clip plays; it is stopped when
	 * playback fails to start.
	 */
	private AnimationDrawable animationDrawable;
	/**
	 * Read from the alarm record in onCreate; refreshAudioLayoutView turns it into audioFile.
	 */
	String audioLocalPath = null;//sos语音文件本地地址
	File audioFile = null;//sos语音文件
	
	RelativeLayout audio_layout = null;
	ImageView audio_anim = null;
	TextView audio_size = null;
	
	AlarmInfo mAlarmInfo = null;
	/**
	 * Stays 0 when the record's type text is not numeric.
	 */
	int alarmType = 0;//警报类型，12求救、11低电、2越界报警
	
	ImageButton back;
	TextView title;		
	
	TextView device_aliasView;
	TextView timeView;
	TextView device_type;
	TextView alarm_type;
	TextView content;
	
	/**
	 * Message code the download thread posts to mHandler so that doMessage refreshes the clip
	 * length label.
	 */
	private final int what_2 = 2;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);			
		//获取传递过来的参数
		Intent intent = getIntent();
		if(intent != null){
			// The record is read as a Serializable under the key alarmInfo; the activity finishes
			// when it is missing.
			mAlarmInfo = (AlarmInfo) intent.getSerializableExtra("alarmInfo");
		}
		if(mAlarmInfo != null){
			String alarmTypeText = mAlarmInfo.getAlarmType();
			if(Tools.isNumeric(alarmTypeText)){
				alarmType = Integer.parseInt(alarmTypeText);
			}else{
				finish();//非法参数
			}
		}else{
			finish();//无参数
			return;
		}			
		//设置显示页面
		if(alarmType == 12){
			setContentView(R.layout.alarm_info_sos);
			audio_layout = (RelativeLayout) findViewById(R.id.audio_layout);
			audio_anim = (ImageView) findViewById(R.id.audio_anim);
			audio_size = (TextView) findViewById(R.id.audio_size);
			audio_layout.setOnClickListener(this);	
			//sos语音文件本地地址
			audioLocalPath = mAlarmInfo.getAudioLocalPath();
			refreshAudioLayoutView();
		}else{
			setContentView(R.layout.alarm_info);
		}
				
		// These views are looked up after either layout is set, so both layouts must define these
		// ids.
		back = (ImageButton) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.title);	
						
		back.setOnClickListener(this);
				
		device_aliasView = (TextView) findViewById(R.id.device_alias);
		timeView = (TextView) findViewById(R.id.time);
		device_type = (TextView) findViewById(R.id.device_type);
		alarm_type = (TextView) findViewById(R.id.alarm_type);
		content = (TextView) findViewById(R.id.content);
		
		String deviceAlias = mAlarmInfo.getDeviceAlias();
		String deviceLoginId = mAlarmInfo.getDeviceLoginId();
		String alarmType = mAlarmInfo.getAlarmType();
		String deviceType = mAlarmInfo.getDeviceType();
		String createTime = mAlarmInfo.getCreateTime();
		
		String crrAddress = mAlarmInfo.getAddress();
		String lng = mAlarmInfo.getLongitude();
		String lat = mAlarmInfo.getLatitude();
		boolean isHaveLatLng = false;
		boolean isHaveAddress = false;
		// Coordinates count only when each is non-null, numeric and longer than four characters:
		// 22.543 (6 chars) passes, 1.5 does not.
		if(lng != null && lng.length() > 4 && Tools.isNumeric(lng)
				&& lat != null && lat.length() > 4 && Tools.isNumeric(lat)){
			isHaveLatLng = true;
		}
		// The literal text null is treated the same as an empty address.
		if(crrAddress != null && !"".equals(crrAddress) && !"null".equals(crrAddress)){
			isHaveAddress = true;
		}
		
		String power = mAlarmInfo.getPower();
		String areaName = mAlarmInfo.getAreaName();
		String areaActionState = mAlarmInfo.getPositionState();
		
		// The alias wins over the login id for both the header and the name inserted into the
		// message text.
		String deviceName = deviceLoginId;
		if(deviceAlias != null && !"".equals(deviceAlias)){
			deviceName = deviceAlias;
			device_aliasView.setText(deviceAlias);
		}else{
			device_aliasView.setText(deviceLoginId);
		}
						
		// The source label is alarm_from plus a device-kind word chosen by type code 1, 2 or 3;
		// any other code gets the last label.
		if("1".equals(deviceType)){//小朋友手表
			device_type.setText(getString(R.string.alarm_from)+"儿童机");
		}else if("2".equals(deviceType)){//老人
			device_type.setText(getString(R.string.alarm_from)+"老人机");
		}else if("3".equals(deviceType)){//个人定位器
			device_type.setText(getString(R.string.alarm_from)+"个人定位器");
		}else{//预留
			device_type.setText(getString(R.string.alarm_from)+"小苹果");
		}
		
		String dateTime = ""; 
		// createTime is parsed as a long and formatted to minutes; non-numeric text leaves the
		// time view empty. The same dateTime is reused in the SOS message when location data is
		// missing.
		if(Tools.isNumeric(createTime)){
			long time = Long.parseLong(createTime);
			dateTime = Tools.dateToStr(time, "yyyy-MM-dd HH:mm");
		}								
		timeView.setText(dateTime);			
		
		String cont = "";
		if(Tools.isNumeric(alarmType)){
			 switch (Integer.parseInt(alarmType)) {
			 case 2:	//越界报警
				String alarmName = "";
				// State 1 means entering the area and 2 means leaving it; any other state leaves
				// both the title and the message empty.
				if("1".equals(areaActionState)){
					alarmName = areaName+getString(R.string.area_in_alarm);
					cont = getString(R.string.area_in_alarm_content_detail, deviceName, areaName);
				}else if("2".equals(areaActionState)){
					alarmName = areaName+getString(R.string.area_out_alarm);
					cont = getString(R.string.area_out_alarm_content_detail, deviceName, areaName);
				}					
				alarm_type.setText(alarmName);
				
				content.setText(Html.fromHtml(cont));
				setLinkClickable(content);
				break;
			case 11:	//低电报警
				String low_alarm = getString(R.string.low_alarm);
				String low_power_15 = getString(R.string.low_power_15);
				String low_power_25 = getString(R.string.low_power_25);
				// Power text is compared with the 15% and 25% resource strings, and a value
				// matching neither is shown as 25%. Within each branch, an address plus
				// coordinates gives the address message, coordinates alone give the linked
				// message, and neither gives the plain one.
				if(low_power_15.equals(power)){
					if(isHaveAddress && isHaveLatLng){
						cont = getString(R.string.low_alarm_content, deviceName, "15%", crrAddress);
						content.setText(Html.fromHtml(cont));
					}else{
						if(isHaveLatLng){
							cont = getString(R.string.low_alarm_content_1, deviceName, "15%");
							content.setText(Html.fromHtml(cont));
							setLinkClickable(content);
						}else{
							cont = getString(R.string.low_alarm_content_, deviceName, "15%");
							content.setText(Html.fromHtml(cont));
						}
					}
				}else if(low_power_25.equals(power)){
					if(isHaveAddress && isHaveLatLng){
						cont = getString(R.string.low_alarm_content, deviceName, "25%", crrAddress);
						content.setText(Html.fromHtml(cont));
					}else{
						if(isHaveLatLng){
							cont = getString(R.string.low_alarm_content_1, deviceName, "25%");
							content.setText(Html.fromHtml(cont));
							setLinkClickable(content);
						}else{
							cont = getString(R.string.low_alarm_content_, deviceName, "25%");
							content.setText(Html.fromHtml(cont));
						}
					}
				}else{
					if(isHaveAddress && isHaveLatLng){
						cont = getString(R.string.low_alarm_content, deviceName, "25%", crrAddress);
						content.setText(Html.fromHtml(cont));
					}else{
						if(isHaveLatLng){
							cont = getString(R.string.low_alarm_content_1, deviceName, "25%");
							content.setText(Html.fromHtml(cont));
							setLinkClickable(content);
						}else{
							cont = getString(R.string.low_alarm_content_, deviceName, "25%");
							content.setText(Html.fromHtml(cont));
						}
					}
				}					
				alarm_type.setText(low_alarm);
				break;
			case 12:	//求救报警
				String sos_alarm = getString(R.string.sos_alarm);
				// With both an address and coordinates the detail message is used; otherwise the
				// message carries the formatted time instead.
				if(isHaveAddress && isHaveLatLng){
					cont = getString(R.string.sos_alarm_content_detail, deviceName);
				}else{
					cont = getString(R.string.sos_alarm_content_, deviceName, dateTime);
				}					
				alarm_type.setText(sos_alarm);
					
				content.setText(Html.fromHtml(cont));
				setLinkClickable(content);
			 
				break;
			 }
		}
	}
	
	/**
	 * Replaces URL spans in the HTML-rendered text with MyURLSpan so a tap opens the map screen
	 * instead of following the link. Only spans from the last comma to the end are collected.
	 * clearSpans then drops every span before the replacements are reattached at the same start
	 * and end offsets.
	 */
	private void setLinkClickable(final TextView content) {
		content.setMovementMethod(LinkMovementMethod.getInstance());
		CharSequence text = content.getText();
		if (text instanceof Spannable) {
			int end = text.length();
			Spannable sp = (Spannable) content.getText();
			URLSpan[] urls = sp.getSpans(text.toString().lastIndexOf(","), end, URLSpan.class);
			SpannableStringBuilder style = new SpannableStringBuilder(text);
			style.clearSpans();// should clear. 
			for (URLSpan url : urls) {
				MyURLSpan myURLSpan = new MyURLSpan(url.getURL());
				style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			content.setText(style);
		}
	}

	/**
	 * Click span whose tap opens AlarmInfoAMapActivity with the whole alarm record under the extra
	 * key AlarmInfo.
	 */
	private class MyURLSpan extends ClickableSpan {
		private String mUrl;
		MyURLSpan(String url) {
			mUrl = url;
		}
		@Override
		public void onClick(View widget) {
			if(mAlarmInfo != null){
				Intent intent = new Intent(AlarmInfoDetailActivity.this, AlarmInfoAMapActivity.class);
				intent.setAction("com.gartevan.wecare.action.AreaManage");
				intent.putExtra("AlarmInfo", mAlarmInfo);
				startActivity(intent);
				overridePendingTransition(R.anim.inuptodown, R.anim.invariant_anim);
			}
		}
	}

	@Override
	public void onBackPressed() {
		this.finish();
		this.overridePendingTransition(R.anim.invariant_anim, R.anim.outdowntoup);
	}
	
	/**
	 * Plays the file at url and runs the frame animation until completion. Callers must first set
	 * audio_anim's background to the animation resource, because that background is cast to
	 * AnimationDrawable. Any exception from setDataSource, prepare or start leaves started false,
	 * so finally stops the animation, restores the static icon and resets the player for reuse.
	 */
	private void setMediaPlayer(String url){		
		if(audio_anim != null){
			if (mediaPlayer == null) {
				mediaPlayer = new MediaPlayer();
	        }	        
	        mediaPlayer.setLooping(false);	//是否循环播放
	        //给mediaPlayer对象设置回调函数setOnCompletionListener，setOnCompletionListener主要用于监听媒体是否播放完毕。
	        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
	            @Override
	            public void onCompletion(MediaPlayer mp) {
	            	audio_anim.setBackgroundResource(R.drawable.sos_voice_playing003);
	                mediaPlayer.reset();      
	            }
	        });
	        animationDrawable = (AnimationDrawable) audio_anim.getBackground();
	        boolean started = false;
	        try {
	            mediaPlayer.setDataSource(url);
	            animationDrawable.start();//开始播放动画
	            // prepare() runs synchronously on the UI thread, which suits a local file.
	            // Exceptions are logged, and the animation and player are reset.
	            mediaPlayer.prepare();
	            mediaPlayer.start();
	            started = true;
	        } catch (IllegalArgumentException e) {
	            e.printStackTrace();
	        } catch (SecurityException e) {
	            e.printStackTrace();
	        } catch (IllegalStateException e) {
	            e.printStackTrace();
	        } catch (IOException e) {
	            e.printStackTrace();
	        } finally {
	            if(!started){
	                animationDrawable.stop();
	                audio_anim.setBackgroundResource(R.drawable.sos_voice_playing003);
	                mediaPlayer.reset();
	            }
	        }
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			MobclickAgent.onEvent(this, getString(R.string.AlarmInfoActivity_back));
			this.finish();
			this.overridePendingTransition(R.anim.invariant_anim, R.anim.outdowntoup);
			break;
		// A tap toggles playback: a playing clip is stopped, released and the field nulled.
		// Otherwise the animated background is set first, then setMediaPlayer starts the file.
		// Nothing happens when the clip file is absent.
		case R.id.audio_layout://播放声音
			if(audioFile != null &&	audioFile.exists()){
				if(mediaPlayer != null){					
					if(mediaPlayer.isPlaying()){
						mediaPlayer.stop();
						mediaPlayer.release(); 
						if(audio_anim != null){
							audio_anim.setBackgroundResource(R.drawable.sos_voice_playing003);
						}
						mediaPlayer = null;
					}else{
						audio_anim.setBackgroundResource(R.drawable.sos_audio_anim);
						if(audioFile.exists()){
							setMediaPlayer(audioFile.toString());
						}
					}
				}else{
					audio_anim.setBackgroundResource(R.drawable.sos_audio_anim);
					setMediaPlayer(audioFile.toString());//播放sos音频
				}
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Downloads the SOS clip into path on a background thread, creating the directory first. It
	 * skips the download when HttpUtils reports no connection (-1), and posts what_2 only when
	 * downloadHttpFile returns a non-null result.
	 */
	class DownloadThread extends Thread {
        String fileURL = null;
        String path = null;
        String fileName = null;

        public DownloadThread(String fileURL, String path, String fileName) {
        	this.fileURL = fileURL;
        	this.path = path;
        	this.fileName = fileName;   			
        }
        @Override
        public void run() {
        	super.run();			
    		if(fileURL != null && path != null && fileName != null){
    			File dir = new File(path);
    			if(!dir.exists()){
    				dir.mkdirs();//文件需要放的路径 
    			}
    			//下载文件
    			int connectedType = HttpUtils.getConnectedType(getApplicationContext());
    			if(connectedType != -1){
    				String result = HttpFileUtils.downloadHttpFile(fileURL, dir);
    				if(result != null){
    					AlarmInfoDetailActivity.this.mHandler.sendMessage(AlarmInfoDetailActivity.this.mHandler.obtainMessage(what_2));
    					Log.i("tag", "sos音频文件下载成功...result="+result);
    				}else{
    					Log.i("tag", "sos音频文件下载失败...result="+result);
    				}
    			}
    		}
        }
    }
	
	/**
	 * Starts a DownloadThread only when there is an audio URL, external storage is mounted and the
	 * terminal id is numeric. Files go under the external storage root in
	 * wecare/<terminalId>/sosaudio/, and the name is the text after the last slash; for example,
	 * x/y/clip.amr gives clip.amr.
	 */
	private void download(AlarmInfo mAlarmInfo) {
		//下载sos语音文件
		if(mAlarmInfo != null){
			String audioPath = mAlarmInfo.getAudioPath();
			String terminalId = mAlarmInfo.getTerminalId();
			if(audioPath != null && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
					&& Tools.isNumeric(terminalId)){						
				String path = Environment.getExternalStorageDirectory() +"/wecare/" + terminalId + "/sosaudio/";
				String fileName = audioPath.substring(audioPath.lastIndexOf("/")+1);
				DownloadThread downloadThread = new DownloadThread(audioPath, path, fileName);	//启动新的线程下载sos音频
				downloadThread.start();
			} 			
		}
	}
	
	//刷新语音显示布局
	private void refreshAudioLayoutView() {
		// audioFile is rebuilt from audioLocalPath on each call. A length that formats to 00:00 is
		// shown as 00:01 so a very short clip does not look empty, and a non-numeric duration
		// leaves the label blank.
		if(audioLocalPath != null ){
			audioFile = new File(audioLocalPath);
		}
		if(audioFile != null && audioFile.exists()){
			String duration = Tools.getDuration(audioFile.getAbsolutePath());
			String size = null;
			if(Tools.isNumeric(duration)){
				size = Tools.dateToStr(Long.parseLong(duration), "mm:ss");
				if("00:00".equals(size)){
					size = "00:01";
				}
			}
			audio_size.setText(size);
		}else{
			audio_size.setText("00:00");
		}
		
		
	}

	@Override
	public void doMessage(Message msg) {
		switch (msg.what) {
		case what_2:
			refreshAudioLayoutView();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Only SOS alarms have a clip. A file that exists is fetched again only when its duration
		// parses below 1 (for example 0); a non-numeric duration keeps the file as is.
		if(alarmType != 12){
			return;
		}
		//获取sos语音文件
		if(audioFile != null && audioFile.exists()){	//文件存在
			String duration = Tools.getDuration(audioFile.getAbsolutePath());
			if(Tools.isNumeric(duration)){
				if(Long.parseLong(duration)<1){//时长小于1认为是无效文件
					download(mAlarmInfo);
				}
			}
		}else{
			download(mAlarmInfo);
		}
	}
	
    @Override
    protected void onStop() {
        super.onStop();
        // The player is released whether or not it is playing, and the field is nulled, so
        // returning to the screen creates a fresh player on the next tap.
        if(mediaPlayer != null){
			if(mediaPlayer.isPlaying()){
				mediaPlayer.stop(); 
				mediaPlayer.release();
				mediaPlayer = null;
			}else{
				mediaPlayer.release();
				mediaPlayer = null;
			}
		}
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }	
}

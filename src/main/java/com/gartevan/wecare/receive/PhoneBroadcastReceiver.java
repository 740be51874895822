/*
 * Reacts to call-state broadcasts by reading the current state from TelephonyManager, not from the
 * intent. When Constant.quite_listen is set while ringing or off-hook, it registers one static
 * PhoneStateListener, and that listener toggles the microphone mute when the call goes off-hook.
 * Returning to idle clears the shared Constant flags and unregisters the listener. The speaker
 * helpers switch speakerphone on or off, saving and restoring the voice-call volume in an instance
 * field.
 */
package com.gartevan.wecare.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.gartevan.wecare.utils.Constant;

/**
 * 来电状态监听
 */
public class PhoneBroadcastReceiver extends BroadcastReceiver {
	
	/**
	 * Set on every onReceive; the audio helpers and the listener's callbacks read it, so they
	 * depend on an earlier onReceive on this instance.
	 */
	private Context myContext;
	int currVolume;
	/**
	 * Static so that a later broadcast, possibly handled by another receiver instance, can
	 * unregister the same listener; null means none is registered, which keeps registration to at
	 * most one.
	 */
	private static MyPhoneState sPhoneStateListener;
	
	@Override
	public void onReceive(Context context,Intent intent) {
		myContext=context;
		handlePhoneState(intent);
	}
	
	private void handlePhoneState(Intent intent) {
		TelephonyManager mPhoneManager = (TelephonyManager) myContext.getSystemService(Context.TELEPHONY_SERVICE);
		int state=mPhoneManager.getCallState(); //获得呼叫state
		
		switch(state){
		case TelephonyManager.CALL_STATE_IDLE:// 电话闲置状态
			// Both shared flags are reset when each call ends, so the mute behaviour has to be set
			// up again for the next call.
			Constant.speark_state=false;
			Constant.quite_listen=false;
			if (sPhoneStateListener != null) {
				mPhoneManager.listen(sPhoneStateListener, PhoneStateListener.LISTEN_NONE);
				sPhoneStateListener = null;
			}
			break;
			
		case TelephonyManager.CALL_STATE_OFFHOOK:// 电话接通状态
			if (Constant.quite_listen && sPhoneStateListener == null) {
				sPhoneStateListener = new MyPhoneState();
				mPhoneManager.listen(sPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
			}
			break;
			
		case TelephonyManager.CALL_STATE_RINGING:// 电话振铃状态
			Log.i("tag", "@@@@@@@@@@@@@@@@@CALL_STATE_RINGING=");
			if (Constant.quite_listen && sPhoneStateListener == null) {
				sPhoneStateListener = new MyPhoneState();
				mPhoneManager.listen(sPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
			}
			break;
		}
		
	}
	/**
	 *  切换麦克风静音
	 */
	public void CloseInputSpeaker(){
		try {
			AudioManager aM = (AudioManager) myContext.getSystemService(Context.AUDIO_SERVICE);
			System.out.println("isMicrophoneMute ="+aM.isMicrophoneMute());
            // Toggles rather than sets, so two off-hook callbacks in a row leave the microphone
            // unmuted again.
            aM.setMicrophoneMute(!aM.isMicrophoneMute());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 打开免提
	 */
	public void OpenSpeaker(){
		try {
			AudioManager audioManager =(AudioManager)myContext.getSystemService(Context.AUDIO_SERVICE);
			
			audioManager.setMode(AudioManager.MODE_IN_CALL);
			
			// Saved before the volume is raised to maximum, so that CloseSpeaker on the same
			// instance can restore it; it stays 0 if that never happened.
			currVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);

            if(!audioManager.isSpeakerphoneOn()){

                     audioManager.setSpeakerphoneOn(true);  
                     audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,  
                             audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL),  
                              0 );

                 }

                 
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Inner class, so it keeps this receiver instance and calls its CloseInputSpeaker with that
	 * instance's stored context.
	 */
	class MyPhoneState extends PhoneStateListener{  
         
        
        @Override  
        public void onCallStateChanged(int state, String incomingNumber) {  
            super.onCallStateChanged(state, incomingNumber);  
            switch (state) {  
               case TelephonyManager.CALL_STATE_OFFHOOK: 
                   CloseInputSpeaker();
                   break;  
               default:  
                   break;  
            }  
        }  
         
         
    }  
	
	/**
	 * 关闭免提
	 */
	public void CloseSpeaker(){
			try {
				AudioManager  audioManager =(AudioManager)myContext.getSystemService(Context.AUDIO_SERVICE);
				
					 if (audioManager != null) {  
                         if (audioManager.isSpeakerphoneOn()) {  
                           audioManager.setSpeakerphoneOn(false);  
                           audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,  
                             currVolume, 0);  
                         }  
                     }  
					 
        } catch (Exception e) {
			e.printStackTrace();
		}
      
 }
}

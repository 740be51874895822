/*
 * Runs a voice-chat screen for the selected watch, where the list of AlarmContent messages is
 * loaded page by page from the server through HttpImpl and every reply comes back asynchronously
 * in onEventMainThread. Holding the record button captures a WAV file with ExtAudioRecorder; on
 * release a new item is appended in the sending state, uploaded, and later marked success or
 * failed by its index in mSendingItems. Tapping a voice item plays its file with a MediaPlayer
 * while an AnimationDrawable runs on the tapped icon. A broadcast with CHAT_RECEIVER_ACTION
 * triggers a reload that replaces the list instead of merging into it.
 */
package com.gartevan.wecare.watch.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.data.entity.AlarmContent;
import android.data.entity.AlarmListReq;
import android.data.entity.AlarmListResp;
import android.data.entity.BaseResp;
import android.data.entity.SendRecordFileReq;
import android.data.remote.FailedEvent;
import android.data.remote.HttpImpl;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gartevan.wecare.R;
import com.gartevan.wecare.WeCareActivity;
import com.gartevan.wecare.telephone.record.AuditRecorderConfiguration;
import com.gartevan.wecare.telephone.record.ExtAudioRecorder;
import com.gartevan.wecare.telephone.record.FailRecorder;
import com.gartevan.wecare.telephone.view.MyAlertDialog;
import com.gartevan.wecare.telephone.view.RecordHintDialog;
import com.gartevan.wecare.utils.AppUtils;
import com.gartevan.wecare.utils.DateUtil;
import com.gartevan.wecare.watch.util.FileUtil;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChatActivity extends WeCareActivity implements View.OnClickListener, ChatAdapter.onItemClickListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {

    private static final String TAG = "ChatActivity";
    Button recordBtn;
    private RecyclerView mRecyclerView;
    private RecordHintDialog recordHintDialog;
    private ExtAudioRecorder recorder;
    /**
     * Length returned by recorder.stop() for the latest recording; it is copied into the new item
     * and the upload request, and a value of 0 or less means the clip was too short to send.
     */
    private int recoreSecond;
    private ChatAdapter mAdapter;
    /**
     * Oldest message first: each server page is reversed and the existing items are appended after
     * it, so older pages end up at the top.
     */
    private List<AlarmContent> mDataList = new ArrayList<>();
    private String adultId;
    private String childId;
    /**
     * Base directory on external storage; initData appends the adult and child ids, so files land
     * in .../wecare/recordFile/<adultId>/<childId>/.
     */
    private String folderPath = Environment.getExternalStorageDirectory() + File.separator + "wecare" + File.separator + "recordFile" + File.separator;
    private String filePath;
    private Drawable[] micImages;
    private ImageView mVoiceAnim;
    /**
     * Create time of the oldest loaded message. It is empty until the first page arrives, and that
     * empty value is how the first load is recognised so the list scrolls to the bottom.
     */
    private String mTimestamp = "";
    /**
     * Create time of the newest loaded message; only the clear-all request in onClick sends it.
     */
    private String endTimestamp = "";
    private int mPosition;
    private int mType;
    private AnimationDrawable mAnimationDrawable;
    private MediaPlayer mMediaPlayer;
    /**
     * Uploads still waiting for a reply, keyed by the list index that is also passed to HttpImpl
     * as the request tag.
     */
    private SparseArray<AlarmContent> mSendingItems = new SparseArray<>();
    SwipeRefreshLayout mRefreshLayout;
    /**
     * Page size. A reply with exactly this many items is taken to mean older ones may exist, so
     * pull-to-refresh stays enabled.
     */
    private int REQUEST_NUM = 10;
    private boolean hasMoreData = false;
    /**
     * Set by ChatReceiver so the next list reply clears mDataList before merging and then scrolls
     * to the bottom.
     */
    private boolean isRefresh = false;
    private ChatReceiver mChatReceiver;
    public static final String CHAT_RECEIVER_ACTION = "intent.action.chat.broadcastreceiver";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_we_chat);
        // initView must run first because it creates mAdapter and recordBtn, which initData and
        // initRecord use.
        initView();
        initData();
        initRecord();
        registerReceiver();
    }

    private void initView() {
        findViewById(R.id.back).setOnClickListener(this);
        recordBtn = (Button) findViewById(R.id.record_btn);
        findViewById(R.id.delete_btn).setOnClickListener(this);
        mRecyclerView = (RecyclerView) findViewById(R.id.recylerView);
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setAdapter(mAdapter = new ChatAdapter(this));
        mAdapter.addItemClickListener(this);
        TextView watchNameTv = (TextView) findViewById(R.id.watch_name_tv);
        watchNameTv.setVisibility(View.VISIBLE);
        watchNameTv.setText(mWeCareApp.getTerminal().getTerminal_alias());
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        // Pull-to-refresh asks for the page older than mTimestamp; the reply is prepended in
        // onEventMainThread.
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                AlarmListReq req = new AlarmListReq(childId, adultId, mTimestamp);
                HttpImpl.getInstance().getAlarmListInfo(new Gson().toJson(req));
            }
        });
    }

    private void initData() {
        SharedPreferences sharedPreferences_account = getSharedPreferences(
                "ACCOUNT", 0);
        if (sharedPreferences_account != null) {
            adultId = sharedPreferences_account.getString("user_id", null);
        }
        // Concatenating with "" turns the terminal id into the string that the requests and
        // folderPath use.
        childId = mWeCareApp.getTerminal().getTerminal_id() + "";
        // If no user_id is stored, adultId is null and string concatenation writes the literal
        // segment "null" into the path.
        folderPath = folderPath + adultId + File.separator;
        folderPath = folderPath + childId + File.separator;
        // Shows the empty list right away; the first request below is sent with an empty
        // mTimestamp.
        mAdapter.replaceAll(mDataList);
        AlarmListReq req = new AlarmListReq(childId, adultId, mTimestamp);
        HttpImpl.getInstance().getAlarmListInfo(new Gson().toJson(req));
    }

    private void initRecord() {
        micImages = getRecordAnimPic(getResources());
        AuditRecorderConfiguration configuration = new AuditRecorderConfiguration
                .Builder()
                .recorderListener(listener)
                .handler(handler)
                .uncompressed(true)
                .builder();
        recorder = new ExtAudioRecorder(configuration);
        recordBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();//按下动作后获取的动作/
                int x = (int) event.getX();
                int y = (int) event.getY();
                switch (action) {
                    // Returning true from this case makes the button receive the MOVE and UP
                    // events of the same gesture; every false return here ends the gesture after
                    // the button has been reset.
                    case MotionEvent.ACTION_DOWN:
                        recordBtn.setText("松开结束");
                        recordBtn.setTextColor(getResources().getColor(R.color.disable_text));
                        recordBtn.setBackgroundResource(R.drawable.shape_record_pressed);
                        if (!AppUtils.isVisibilySDCard()) {
                            String st1 = getResources().getString(R.string.Send_voice_need_sdcard_support);
                            Toast.makeText(ChatActivity.this, st1, Toast.LENGTH_SHORT).show();
                            resetRecordButton();
                            return false;
                        }
                        FileUtil.createFiles(folderPath);
                        filePath = folderPath;
                        // A time string from DateUtil.getTime() prefixes the fixed suffix, so each
                        // recording gets its own file under folderPath.
                        filePath = filePath + DateUtil.getTime() + "chat_media.wav";
                        recorder.setOutputFile(filePath);
                        recorder.prepare();
                        recorder.start();
                        // The tag holds the gesture's intent: "1" means send on release and "2"
                        // means discard. The UP branch reads it.
                        recordBtn.setTag("1");
                        // The hint dialog is created only when the recorder did not enter ERROR,
                        // so the handler and the MOVE branch only touch recordHintDialog once a
                        // recording has started.
                        if (recorder.getState() != ExtAudioRecorder.State.ERROR) {
                            recordHintDialog = new RecordHintDialog(ChatActivity.this, R.style.DialogStyle);
                            recordHintDialog.show();
                            recordHintDialog.moveUpToCancel();
                        } else {
                            resetRecordButton();
                            return false;
                        }
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        if (recorder.getState() == ExtAudioRecorder.State.RECORDING) {
                            // Sliding outside the button's area switches the dialog to "release to
                            // cancel" and sets tag "2"; moving back restores tag "1".
                            if (wantToCancle(x, y)) {
                                recordHintDialog.releaseToCancel();
                                recordBtn.setTag("2");
                            } else {
                                recordHintDialog.moveUpToCancel();
                                recordBtn.setTag("1");
                            }
                            return true;
                        } else
                            return false;
                    case MotionEvent.ACTION_UP://也可写成case 1：要注意区分MotionEvent.ACTION_UP这个动作是指手指由按下到松开的动作
                    case MotionEvent.ACTION_CANCEL:
                        resetRecordButton();
                        if (recordHintDialog != null) {
                            recordHintDialog.dismiss();
                        }
                        // Only a recording in progress is discarded or stopped. reset() then runs
                        // after either outcome so the next ACTION_DOWN can prepare again.
                        if (recorder.getState() == ExtAudioRecorder.State.RECORDING) {
                            if (recordBtn.getTag().equals("2")) {
                                recorder.discardRecording();
                            } else {
                                recoreSecond = recorder.stop();
                                if (recoreSecond > 0) {
                                    // Example: releasing after a hold that gives a stop() value of
                                    // 3 sends the item; a value of 0 shows the too-short toast,
                                    // and the file is not sent.
                                    sendChildRecord();
                                } else {
                                    String st2 = getResources().getString(R.string.The_recording_time_is_too_short);
                                    Toast.makeText(ChatActivity.this, st2, Toast.LENGTH_SHORT).show();
                                }
                            }
                            recorder.reset();
                        } else
                            return false;
                        return true;
                }
                return false;
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is registered in onCreate, and it is cleared here so it is unregistered
        // only once.
        if (mChatReceiver != null) {
            unregisterReceiver(mChatReceiver);
            mChatReceiver = null;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.delete_btn:
                MyAlertDialog myAlertDialog = new MyAlertDialog(this)
                        .setMessage("确认清空所有消息？")
                        .setPositiveButton("确认", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Confirming deletes the local recording folder and empties the
                                // list, then sends a request carrying the newest loaded timestamp
                                // with the extra argument "1".
                                FileUtil.deleteDir(folderPath);
                                mDataList.clear();
                                mAdapter.replaceAll(mDataList);
                                AlarmListReq req = new AlarmListReq(childId, adultId, endTimestamp, "1");
                                HttpImpl.getInstance().getAlarmListInfo(new Gson().toJson(req));
                            }
                        })
                        .setCancelButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        });
                myAlertDialog.show();
                break;
        }
    }

    /**
     * Builds the outgoing message with chat type 1, the current time in milliseconds as its create
     * time, the recorded file and its length, and shows it at the bottom in the sending state
     * before the upload starts.
     */
    private void sendChildRecord() {
        AlarmContent alarmContent = new AlarmContent();
        alarmContent.setChildId(childId);
        alarmContent.setChatType(1);
        alarmContent.setCreateTime(System.currentTimeMillis() + "");
        alarmContent.setAudioPath(filePath);
        alarmContent.setVoiceTime(recoreSecond);
        alarmContent.setSendState(ChatAdapter.STATE_SENDING);
        mDataList.add(alarmContent);
        mAdapter.replaceAll(mDataList);
        mRecyclerView.scrollToPosition(mAdapter.getItemCount() - 1);
        SendRecordFileReq req = new SendRecordFileReq();
        req.setAdult_id(adultId);
        req.setChildId(childId);
        req.setRecoreSecond(recoreSecond + "");
        // The item is stored under the index it just received at the end of mDataList, so the
        // reply can find this object even if the adapter is refreshed meanwhile.
        mSendingItems.put(mDataList.size() - 1, alarmContent);
        // The tag is the new item's index in mDataList, its key in mSendingItems. onEventMainThread
        // reads it back to set that item's send state.
        HttpImpl.getInstance().sendChildRecord(new Gson().toJson(req), filePath, mDataList.size() - 1);
    }

    /**
     * Coordinates are relative to the button. Horizontally any point outside 0 to width cancels;
     * vertically there is a 50-pixel margin. For example, with a 120-pixel-high button, y = -40
     * keeps recording while y = -60 or y = 175 cancels.
     */
    private boolean wantToCancle(int x, int y) {
        if (x < 0 || x > recordBtn.getWidth()) {//判断手势按下的位置是否是语音录制按钮的范围内
            return true;
        }
        if (y < -50 || y > recordBtn.getHeight() + 50) {
            return true;
        }
        return false;
    }

    /**
     * Reports failures only as toasts; the touch handler separately checks for the ERROR state
     * after start().
     */
    ExtAudioRecorder.RecorderListener listener = new ExtAudioRecorder.RecorderListener() {

        @Override
        public void recordFailed(FailRecorder failRecorder) {
            if (failRecorder.getType() == FailRecorder.FailType.NO_PERMISSION) {
                Toast.makeText(ChatActivity.this, "录音失败，可能是没有给权限", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(ChatActivity.this, "发生了未知错误", Toast.LENGTH_SHORT).show();
            }
        }
    };


    /**
     * Sixteen frames for the level display: index 0 is the no-recording image and 1 to 15 are the
     * levels, so handler messages must use what values 0 to 15.
     */
    public Drawable[] getRecordAnimPic(Resources res) {
        Drawable[] dboardingArr = new Drawable[]{
                res.getDrawable(R.drawable.xhdpi_no_recording),
                res.getDrawable(R.drawable.xhdpi1),
                res.getDrawable(R.drawable.xhdpi2),
                res.getDrawable(R.drawable.xhdpi3),
                res.getDrawable(R.drawable.xhdpi4),
                res.getDrawable(R.drawable.xhdpi5),
                res.getDrawable(R.drawable.xhdpi6),
                res.getDrawable(R.drawable.xhdpi7),
                res.getDrawable(R.drawable.xhdpi8),
                res.getDrawable(R.drawable.xhdpi9),
                res.getDrawable(R.drawable.xhdpi10),
                res.getDrawable(R.drawable.xhdpi11),
                res.getDrawable(R.drawable.xhdpi12),
                res.getDrawable(R.drawable.xhdpi13),
                res.getDrawable(R.drawable.xhdpi14),
                res.getDrawable(R.drawable.xhdpi15),
        };
        return dboardingArr;
    }

    private void resetRecordButton() {
        recordBtn.setText("按住说话");
        recordBtn.setTextColor(getResources().getColor(R.color.text_color_tab_main));
        recordBtn.setBackgroundResource(R.drawable.shape_record);
    }

    /**
     * Releases the previous player first so that only one clip plays at a time. Preparation is
     * asynchronous, and playback and the animation start in onPrepared.
     */
    private void playVoice() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
        MediaPlayer mediaPlayer = new MediaPlayer();
        mMediaPlayer = mediaPlayer;
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnErrorListener(this);
        try {
            // mPosition is an adapter position and is used directly as an index into mDataList, so
            // both lists must be in the same order.
            mediaPlayer.setDataSource(mDataList.get(mPosition).getAudioPath());
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            Log.e(TAG, "playVoice error：" + e.getMessage());
            mediaPlayer.release();
            mMediaPlayer = null;
        }

        // The item type is stored on the view so closeBeforeAnimation and onCompletion can restore
        // the matching static icon: type 1001 uses the left-hand drawables and every other type
        // uses the right-hand ones.
        mVoiceAnim.setTag(mType);
        if (mType == 1001) {
            mVoiceAnim.setBackgroundResource(R.drawable.anim_voice);
        } else {
            mVoiceAnim.setBackgroundResource(R.drawable.anim_voice_right);
        }
        mAnimationDrawable = (AnimationDrawable) mVoiceAnim.getBackground();
        // The animation is only loaded here; starting it waits for onPrepared, so a file that
        // fails to prepare never shows a running animation.
        if (mAnimationDrawable.isRunning()) {
            mAnimationDrawable.stop();
        }
    }

    @Override
    public void onVoiceClick(ImageView voiceAnim, int type, int position) {
        // Resets the icon of any clip still playing before its view reference is overwritten by
        // the new one.
        closeBeforeAnimation();
        mVoiceAnim = voiceAnim;
        mPosition = position;
        mType = type;
        playVoice();
    }

    /**
     * Restores the last animated icon to its static image. It does nothing until a voice item has
     * been played, because both fields start as null.
     */
    private void closeBeforeAnimation() {
        if (mVoiceAnim != null && mAnimationDrawable != null) {
            int tag = (int) mVoiceAnim.getTag();
            if (tag == 1001) {
                mVoiceAnim.setBackgroundResource(R.drawable.icn_audio3);
            } else {
                mVoiceAnim.setBackgroundResource(R.drawable.icn_right_audio3);
            }
            if (mAnimationDrawable.isRunning()) {
                mAnimationDrawable.stop();
            }
        }
    }


    @Override
    public void onLongClick(View view, int position) {
    }

    @Override
    public void onRegionClick(View view, int position) {
        Intent intent = new Intent(this, ChatMapActivity.class);
        intent.setAction("com.gartevan.wecare.action.AreaManage");
        AlarmContent alarmContent = mDataList.get(position);
        intent.putExtra("AlarmInfo", alarmContent);
        startActivity(intent);
    }

    /**
     * Created during field initialisation, so it is bound to the main thread's looper and can
     * update the dialog directly. It relies on recordHintDialog having been shown by ACTION_DOWN.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            recordHintDialog.setImage(micImages[msg.what]);
        }
    };

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
        mAnimationDrawable.start();
    }

    /**
     * Resets the icon and frees the player. The field is cleared only when it still holds this
     * player, because a newer clip may already have replaced it.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        mAnimationDrawable.stop();
        int tag = (int) mVoiceAnim.getTag();
        if (tag == 1001) {
            mVoiceAnim.setBackgroundResource(R.drawable.icn_audio3);
        } else {
            mVoiceAnim.setBackgroundResource(R.drawable.icn_right_audio3);
        }
        mp.release();
        if (mp == mMediaPlayer) {
            mMediaPlayer = null;
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e(TAG, "play error：" + what + "," + extra);
        return false;
    }

    @Override
    public void onEventMainThread(Object event) {
        super.onEventMainThread(event);
        // Upload replies carry the list index given to sendChildRecord as their tag. Replies whose
        // index is no longer in mSendingItems are ignored, and a state of "0" counts as success.
        if (event instanceof BaseResp) {
            BaseResp resp = (BaseResp) event;
            int index = (int) resp.getTag();
            AlarmContent sending = mSendingItems.get(index);
            if (sending != null) {
                mSendingItems.remove(index);
                if ("0".equals(resp.getState()) && mDataList.size() > 0) {
                    sending.setSendState(ChatAdapter.STATE_SUCCESS);
                } else {
                    sending.setSendState(ChatAdapter.STATE_FAILED);
                }
                mAdapter.replaceAll(mDataList);
            }
        }
        // A failure may belong to an upload or to a list request, so the refresh spinner is
        // stopped whatever the tag matched.
        if (event instanceof FailedEvent) {
            FailedEvent failedEvent = (FailedEvent) event;
            int index = (int) failedEvent.getTag();
            AlarmContent sending = mSendingItems.get(index);
            if (sending != null) {
                mSendingItems.remove(index);
                sending.setSendState(ChatAdapter.STATE_FAILED);
                mAdapter.replaceAll(mDataList);
            }
            mRefreshLayout.setRefreshing(false);
        }
        if (event instanceof AlarmListResp) {
            AlarmListResp resp = (AlarmListResp) event;
            List<AlarmContent> beanList = resp.getContents();
            if (beanList != null && beanList.size() > 0) {
                // Example: the list holds [C, D] and the server returns the older page newest
                // first as [B, A]. After reversing and appending, the list is [A, B, C, D], and
                // mTimestamp becomes A's time for the next pull.
                Collections.reverse(beanList);
                if (isRefresh) {
                    mDataList.clear();
                }
                if (beanList.size() == REQUEST_NUM) {
                    hasMoreData = true;
                } else {
                    hasMoreData = false;
                }
                if (mDataList.size() > 0) {
                    for (int i = 0; i < mDataList.size(); i++) {
                        beanList.add(mDataList.get(i));
                    }
                }
                mRefreshLayout.setRefreshing(false);
                // Pull-to-refresh stays available only when the page was full.
                mRefreshLayout.setEnabled(hasMoreData);
                mAdapter.replaceAll(beanList);
                // Scrolls to the newest message on the first load, when mTimestamp is still empty,
                // and after a broadcast-driven reload. Paging older messages keeps the current
                // position.
                if (TextUtils.isEmpty(mTimestamp) || isRefresh) {
                    isRefresh = false;
                    mRecyclerView.scrollToPosition(mAdapter.getItemCount() - 1);
                }
                // mDataList now refers to the merged list, so later index lookups use this order.
                mDataList = beanList;
                mTimestamp = beanList.get(0).getCreateTime();
                endTimestamp = mDataList.get(mDataList.size() - 1).getCreateTime();
            } else {
                mRefreshLayout.setRefreshing(false);
            }
        }
    }

    private void registerReceiver() {
        mChatReceiver = new ChatReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(CHAT_RECEIVER_ACTION);
        registerReceiver(mChatReceiver, intentFilter);
    }

    /**
     * Reloads the list from the timestamp given in the broadcast. isRefresh is set on the main
     * thread right after the request, so the reply replaces the list instead of being merged into
     * it.
     */
    class ChatReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(CHAT_RECEIVER_ACTION)) {
                String timestamp = intent.getStringExtra("timestamp");
                AlarmListReq req = new AlarmListReq(childId, adultId, timestamp);
                HttpImpl.getInstance().getAlarmListInfo(new Gson().toJson(req));
                isRefresh = true;
            }
        }
    }
}

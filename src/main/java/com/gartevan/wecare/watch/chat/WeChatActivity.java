/*
 * A chat screen between the signed-in account and one watch terminal. It loads the stored items
 * for the adult and child id pair from a local DAO into a RecyclerView. A press-and-hold button
 * records voice clips and uploads them, and tapping a clip plays it. A recorded clip goes from the
 * touch listener through ExtAudioRecorder into sendChildRecord, which adds a sending item, stores
 * it and starts an upload tagged with a sequence number; onEventMainThread later maps that tag
 * back through mSendingFiles to the item and saves its final state. Playback state is shared by
 * onVoiceClick, onPrepared and onCompletion, and a CHAT_RECEIVER_ACTION broadcast reloads the list
 * from the DAO.
 */
package com.gartevan.wecare.watch.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.data.entity.AlarmContent;
import android.data.entity.BaseResp;
import android.data.entity.SendRecordFileReq;
import android.data.local.ItemDaoUtils;
import android.data.remote.FailedEvent;
import android.data.remote.HttpImpl;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own click, adapter-item and MediaPlayer listener, so playback callbacks and list
 * callbacks all read the same fields.
 */
public class WeChatActivity extends WeCareActivity implements View.OnClickListener, WeChatAdapter.onItemClickListener
        , MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {
    private static final String TAG = "WeChatActivity";
    private RecyclerView mRecyclerView;
    private WeChatAdapter mAdapter;
    /**
     * Backing list handed to the adapter through replaceAll; initData and ChatReceiver replace it
     * wholesale, and adapter positions index straight into it.
     */
    private List<ItemModel> mDataList = new ArrayList<>();
    private ImageView mVoiceAnim;                   //语音播放时的动画控件
    private int mPosition;                          //选中条目的索引
    /**
     * Bubble type passed in by the adapter; 1001 selects the left-hand animation and any other
     * value the right-hand one.
     */
    private int mType;                              //点击的是左边的气泡还是右边的
    private AnimationDrawable mAnimationDrawable;   //语音播放的动画
    private String filePath;                        //录音文件路径
    public static final String CHAT_RECEIVER_ACTION = "intent.action.chat.broadcastreceiver";
    private ChatReceiver mChatReceiver;
    private String adultId;
    private String childId;
    private RecordHintDialog recordHintDialog;
    private ExtAudioRecorder recorder;
    Button recordBtn;
    private int recordSecond;    //录音时长(秒)
    /**
     * Base folder only; initData appends the adult and child ids, so each pair keeps its clips in
     * its own directory, which the clear-all action deletes.
     */
    private String folderPath = Environment.getExternalStorageDirectory() + File.separator +
            "wecare" + File.separator + "recordFile" + File.separator;
    private ItemDaoUtils mDaoUtils;
    private MediaPlayer mMediaPlayer;
    /**
     * Incremented once per upload; its value becomes the tag that comes back on the result event.
     */
    private int mSendSeq;
    /**
     * Pending uploads only: an entry is added in sendChildRecord and removed by takeSentItem when
     * a response or failure event arrives.
     */
    private Map<Integer, String> mSendingFiles = new HashMap<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run first because initData fills the adapter and initRecord attaches to
        // recordBtn, both created there.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_we_chat);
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
        // Item size changes don't resize the RecyclerView itself, so the layout can skip
        // re-measuring it on adapter updates.
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mAdapter = new WeChatAdapter(this);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.addItemClickListener(this);
        TextView watchName = (TextView) findViewById(R.id.watch_name_tv);
        watchName.setVisibility(View.VISIBLE);
        watchName.setText(mWeCareApp.getTerminal().getTerminal_alias());
    }

    private void initData() {
        mDaoUtils = new ItemDaoUtils(this);
        // If user_id is absent adultId stays null, and the string concatenation below then writes
        // "null" into the folder path.
        SharedPreferences sp = this.getSharedPreferences("ACCOUNT",
                Context.MODE_PRIVATE);
        if (sp != null) {
            adultId = sp.getString("user_id", null);
        }
        childId = mWeCareApp.getTerminal().getTerminal_id() + "";
        // After these two steps the path is recordFile/<adultId>/<childId>/ under external
        // storage.
        folderPath = folderPath + adultId + File.separator;
        folderPath = folderPath + childId + File.separator;
        //初始化条目数据
        String sql = "where ADULT_ID = ? and CHILD_ID = ?";
        // The two placeholders are bound in order, so adultId matches ADULT_ID and childId matches
        // CHILD_ID.
        mDataList = mDaoUtils.queryByNativeSql(sql, new String[]{adultId, childId});
        mAdapter.replaceAll(mDataList);
        if (!mDataList.isEmpty()) {
            // New items are appended at the end, so scrolling to the last index shows the latest
            // message; skipped on an empty list.
            mRecyclerView.scrollToPosition(mAdapter.getItemCount() - 1);
        }
    }

    private Drawable[] micImages;

    private void initRecord() {
        // The recorder's handler messages use msg.what as an index into this array, which has 16
        // frames, indices 0 to 15.
        micImages = getRecordAnimPic(getResources());
        // Wires the failure listener and the level handler into the recorder; uncompressed output
        // matches the .wav name given to each file.
        AuditRecorderConfiguration configuration = new AuditRecorderConfiguration.Builder()
                .recorderListener(listener)
                .handler(handler)
                .uncompressed(true)
                .builder();
        recorder = new ExtAudioRecorder(configuration);
        // Works as a small state machine: DOWN starts recording, MOVE flips between send and
        // cancel, and UP or CANCEL either sends or discards. The button tag carries the choice,
        // with "1" meaning send on release and "2" meaning discard.
        recordBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int x = (int) event.getX();
                int y = (int) event.getY();
                String st2;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        recordBtn.setText("松开结束");
                        recordBtn.setTextColor(getResources().getColor(R.color.disable_text));
                        recordBtn.setBackgroundResource(R.drawable.shape_record_pressed);
                        // Returning false from ACTION_DOWN tells Android not to deliver the rest
                        // of this gesture, so no MOVE or UP handling follows.
                        if (!AppUtils.isVisibilySDCard()) {
                            String hint = getResources().getString(

                                    R.string.Send_voice_need_sdcard_support);

                            Toast.makeText(WeChatActivity.this, hint, Toast.LENGTH_SHORT).show();
                            resetRecordButton();
                            return false;
                        }
                        //录音开始

                        FileUtil.createFiles(folderPath);
                        filePath = folderPath;
                        // Each clip gets its own file, named from DateUtil.getTime() and placed in
                        // the pair's folder.
                        filePath += DateUtil.getTime() + "chat_media.wav";
                        recorder.setOutputFile(filePath);
                        recorder.prepare();
                        recorder.start();

                        // Defaults to send, so a release without sliding away uploads the clip.
                        recordBtn.setTag("1");

                        // An ERROR state right after start means recording did not begin; the
                        // gesture is dropped, with no dialog shown.
                        if (recorder.getState() != ExtAudioRecorder.State.ERROR) {
                            recordHintDialog = new RecordHintDialog(WeChatActivity.this, R.style.DialogStyle);
                            recordHintDialog.show();
                            recordHintDialog.moveUpToCancel();
                            return true;
                        } else {
                            resetRecordButton();
                            return false;
                        }

                    // Only reacts while recording; otherwise it falls through to return false.
                    case MotionEvent.ACTION_MOVE:
                        if (recorder.getState() == ExtAudioRecorder.State.RECORDING) {
                            if (wantToCancle(x, y)) {
                                recordHintDialog.releaseToCancel();
                                recordBtn.setTag("2");
                            } else {
                                recordHintDialog.moveUpToCancel();
                                recordBtn.setTag("1");
                            }
                            return true;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // The button is restored and the dialog closed on every release, whether
                        // or not recording was running.
                        resetRecordButton();
                        if (recordHintDialog != null) {
                            recordHintDialog.dismiss();
                        }

                        // When not recording, the break skips recorder.reset() and the method
                        // returns false.
                        if (recorder.getState() == ExtAudioRecorder.State.RECORDING) {
                            if (recordBtn.getTag().equals("2")) {
                                recorder.discardRecording();
                            } else {
                                // stop returns the clip length in whole seconds; a result of 0 or
                                // less is treated as too short, and the file is not sent.
                                recordSecond = recorder.stop();
                                if (recordSecond > 0) {
                                    sendChildRecord();
                                } else {
                                    //录音时间太短,不发送

                                    st2 = getResources().getString(

                                            R.string.The_recording_time_is_too_short);

                                    Toast.makeText(WeChatActivity.this, st2, Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            break;
                        }
                        // Runs after every stopped or discarded recording, before the next press
                        // sets a new output file.
                        recorder.reset();
                        return true;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Receives level updates from the recorder on the UI thread and swaps the dialog's microphone
     * frame; msg.what must stay within 0 to 15.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            recordHintDialog.setImage(micImages[msg.what]);
        }
    };

    /**
     * Separates a permission failure from every other failure type for the toast shown to the
     * user.
     */
    ExtAudioRecorder.RecorderListener listener = new ExtAudioRecorder.RecorderListener() {
        @Override
        public void recordFailed(FailRecorder failRecorder) {
            if (failRecorder.getType() == FailRecorder.FailType.NO_PERMISSION) {
                Toast.makeText(WeChatActivity.this, "录音失败，可能是没有给权限", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(WeChatActivity.this, "发生了未知错误", Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate; the null check skips this if registration never
        // happened.
        if (mChatReceiver != null) {
            unregisterReceiver(mChatReceiver);
            mChatReceiver = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            // After confirmation, deletes the DAO rows for every item in the current list, deletes
            // the pair's audio folder, then empties the list and the adapter.
            case R.id.delete_btn:
                MyAlertDialog myAlertDialog = new MyAlertDialog(this)
                        .setMessage("确认清空所有消息？")
                        .setPositiveButton("确认", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //确定
                                mDaoUtils.deleteItemModel(mDataList);
                                //删除录音文件
                                FileUtil.deleteDir(folderPath);
                                mDataList.clear();
                                mAdapter.replaceAll(mDataList);
                            }
                        }).setCancelButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //取消,不做任何事
                            }
                        });
                myAlertDialog.show();
                break;
        }
    }

    /**
     * Builds the upload request from the ids and duration and also a local item of type 1002 in
     * STATE_SENDING. The item is shown and saved before the upload starts, so it appears even if
     * no result ever comes back.
     */
    private void sendChildRecord() {
        SendRecordFileReq sendRecordFileReq = new SendRecordFileReq();
        sendRecordFileReq.setAdult_id(adultId);
        sendRecordFileReq.setChildId(childId);
        sendRecordFileReq.setRecoreSecond(recordSecond + "");
        ItemModel item_model = new ItemModel();
        item_model.setAdultId(adultId);
        item_model.setChildId(childId);
        item_model.setType(1002);

        // Epoch milliseconds stored as a string.
        item_model.setTime(System.currentTimeMillis() + "");
        item_model.setFilepath(filePath);
        item_model.setSendState(WeChatAdapter.STATE_SENDING);
        item_model.setVoiceTime(recordSecond);
        mDataList.add(item_model);
        mAdapter.replaceAll(mDataList);
        mRecyclerView.scrollToPosition(mAdapter.getItemCount() - 1);
        //保存至本地历史数据
        mDaoUtils.insert(item_model);
        // The last argument is a sequence number mapped to this item's file path. It comes back
        // as the tag of BaseResp or FailedEvent and is used to find the item in mDataList.
        int seq = mSendSeq++;
        // For example, the first upload gets seq 0 mapped to its file path; a later event with tag
        // 0 resolves back to that path.
        mSendingFiles.put(seq, filePath);
        HttpImpl.getInstance().sendChildRecord(new Gson().toJson(sendRecordFileReq),
                filePath, seq);
    }

    /**
     * Removes the mapping as it reads it, so a second event with the same tag returns null. The
     * lookup matches the file path, not object identity, so it works on whichever list mDataList
     * holds at that moment.
     */
    private ItemModel takeSentItem(int tag) {
        String path = mSendingFiles.remove(tag);
        if (path == null) {
            return null;
        }
        for (ItemModel item : mDataList) {
            if (path.equals(item.getFilepath())) {
                return item;
            }
        }
        return null;
    }

    /**
     * x and y are relative to the button's top-left corner. Any x outside 0 to width cancels,
     * while y gets 50 pixels of slack: with a height of 100, y = -60 cancels, y = 140 keeps
     * recording, and y = 151 cancels.
     */
    private boolean wantToCancle(int x, int y) {
        if (x < 0 || x > recordBtn.getWidth()) { // 判断手势按下的位置是否是语音录制按钮的范围内
            return true;
        }
        // 超过按钮高度
        return y < -50 || y > recordBtn.getHeight() + 50;
    }

    /**
     * Frame 0 is the idle no-recording image; frames 1 to 15 follow in order.
     */
    public Drawable[] getRecordAnimPic(Resources res) {
        //扬声器录音动画
        Drawable mic1 = res.getDrawable(R.drawable.xhdpi_no_recording);
        Drawable mic2 = res.getDrawable(R.drawable.xhdpi1);
        Drawable mic3 = res.getDrawable(R.drawable.xhdpi2);
        Drawable mic4 = res.getDrawable(R.drawable.xhdpi3);
        Drawable mic5 = res.getDrawable(R.drawable.xhdpi4);
        Drawable mic6 = res.getDrawable(R.drawable.xhdpi5);
        Drawable mic7 = res.getDrawable(R.drawable.xhdpi6);
        Drawable mic8 = res.getDrawable(R.drawable.xhdpi7);


        Drawable mic9 = res.getDrawable(R.drawable.xhdpi8);
        Drawable mic10 = res.getDrawable(R.drawable.xhdpi9);

        Drawable mic11 = res.getDrawable(R.drawable.xhdpi10);
        Drawable mic12 = res.getDrawable(R.drawable.xhdpi11);
        Drawable mic13 = res.getDrawable(R.drawable.xhdpi12);
        Drawable mic14 = res.getDrawable(R.drawable.xhdpi13);
        Drawable mic15 = res.getDrawable(R.drawable.xhdpi14);
        Drawable mic16 = res.getDrawable(R.drawable.xhdpi15);

        return new Drawable[]{mic1, mic2, mic3, mic4, mic5, mic6, mic7, mic8,
                mic9, mic10, mic11, mic12, mic13, mic14, mic15, mic16};

    }

    /***
     * 播放语音
     */
    private void resetRecordButton() {
        // Undoes the pressed label, colour and background applied in ACTION_DOWN; it is called on
        // every release and on each early exit.
        recordBtn.setText("按住说话");
        recordBtn.setTextColor(getResources().getColor(R.color.text_color_tab_main));
        recordBtn.setBackgroundResource(R.drawable.shape_record);
    }

    /**
     * Creates a fresh player for each tap and keeps it in mMediaPlayer so the next onVoiceClick
     * can release it. prepareAsync returns at once, and onPrepared starts both the sound and the
     * animation.
     */
    private void playVoice() {
        MediaPlayer mediaPlayer = new MediaPlayer();
        mMediaPlayer = mediaPlayer;
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnErrorListener(this);
        try {
            mediaPlayer.setDataSource(mDataList.get(mPosition).getFilepath());
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            Log.e(TAG, "playVoice error：" + e.getMessage());
            mediaPlayer.release();
            mMediaPlayer = null;
        }
        // The bubble type is stored as an Integer tag so closeBeforeAnimation and onCompletion can
        // later pick the matching idle icon.
        mVoiceAnim.setTag(mType);
        if (mType == 1001) {
            mVoiceAnim.setBackgroundResource(R.drawable.anim_voice);
        } else {
            mVoiceAnim.setBackgroundResource(R.drawable.anim_voice_right);
        }
        // The anim resources make the background an AnimationDrawable; it is stopped here and only
        // started in onPrepared, once audio is ready.
        mAnimationDrawable = (AnimationDrawable) mVoiceAnim.getBackground();
        if (mAnimationDrawable.isRunning()) {
            mAnimationDrawable.stop();
        }
    }

    /***
     * 点击语音条播放
     * @param anim  播放动画的控件
     * @param type  哪边的气泡
     * @param position //索引
     */
    @Override
    public void onVoiceClick(ImageView anim, int type, int position) {
        //先关闭上一个语音动画
        closeBeforeAnimation();
        // Releasing the previous player before creating a new one keeps two clips from playing at
        // once.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mVoiceAnim = anim;
        mPosition = position;
        mType = type;
        playVoice();
    }

    /***
     * 关闭上一个语音Item动画
     */
    private void closeBeforeAnimation() {
        // Nothing to reset before the first clip has been played.
        if (mVoiceAnim == null || mAnimationDrawable == null) {
            return;
        }

        // The int cast relies on playVoice having set an Integer tag on this view.
        if ((int) mVoiceAnim.getTag() == 1001) {
            mVoiceAnim.setBackgroundResource(R.drawable.icn_audio3);
        } else {
            mVoiceAnim.setBackgroundResource(R.drawable.icn_right_audio3);
        }
        if (mAnimationDrawable.isRunning()) {
            mAnimationDrawable.stop();
        }
    }

    @Override
    public void onLongClick(View v, final int position) {
        // position is captured when the long press happens and used as the index when the user
        // confirms, removing that entry from the DAO, the list and the adapter.
        MyAlertDialog myAlertDialog = new MyAlertDialog(this)
                .setTitle("提示")
                .setMessage("确认删除该消息吗？")
                .setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //确定
                        ItemModel itemModel = mDataList.get(position);
                        mDaoUtils.deleteItemModel(itemModel);
                        mDataList.remove(position);
                        mAdapter.replaceAll(mDataList);
                        mAdapter.notifyDataSetChanged();
                    }
                }).setCancelButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //取消 不做操作
                    }
                });
        myAlertDialog.show();
    }

    @Override
    public void onRegionClick(View v, int position) {
        // Copies the item's position and area fields into an AlarmContent passed as the
        // "AlarmInfo" extra; the message type is converted to a string for warnType.
        Intent intent = new Intent(this, ChatMapActivity.class);
        intent.setAction("com.gartevan.wecare.action.AreaManage");
        ItemModel itemModel = mDataList.get(position);
        AlarmContent alarmContent = new AlarmContent();
        alarmContent.setWarnType(itemModel.getMessageType() + "");
        alarmContent.setPositionState(itemModel.getPositionState());
        alarmContent.setLatitude(itemModel.getLatitude());
        alarmContent.setLongitude(itemModel.getLongitude());
        alarmContent.setCurrAddress(itemModel.getCurrAddress());
        alarmContent.setCreateTime(itemModel.getTime());
        alarmContent.setChildId(childId);
        alarmContent.setDeviceAlias(itemModel.getDeviceAlias());
        alarmContent.setAreaName(itemModel.getAreaName());
        alarmContent.setAreaRadius(itemModel.getAreaRadius());
        intent.putExtra("AlarmInfo", alarmContent);
        startActivity(intent);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
        mAnimationDrawable.start();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        //停止播放
        mAnimationDrawable.stop();
        // Restores the idle icon for the side recorded in the tag by playVoice.
        if ((int) mVoiceAnim.getTag() == 1001) {
            mVoiceAnim.setBackgroundResource(R.drawable.icn_audio3);
        } else {
            mVoiceAnim.setBackgroundResource(R.drawable.icn_right_audio3);
        }
        mp.release();
        // Only clears the field if it still refers to this player, so a reference to a newer
        // player is kept.
        if (mp == mMediaPlayer) {
            mMediaPlayer = null;
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false makes MediaPlayer call onCompletion next, which stops the animation and
        // releases the player.
        Log.e(TAG, "play error: " + what + ", " + extra);
        return false;
    }

    @Override
    public void onEventMainThread(Object event) {
        super.onEventMainThread(event);
        // The tag is the sequence number given in sendChildRecord; a state of "0" counts as
        // success, and any other value counts as failure.
        if (event instanceof BaseResp) {
            BaseResp resp = (BaseResp) event;
            int tag = (int) resp.getTag();
            ItemModel itemModel = takeSentItem(tag);
            // Null when no pending upload has this tag, for example one already settled by an
            // earlier event.
            if (itemModel == null) {
                return;
            }
            if ("0".equals(resp.getState())) {
                itemModel.setSendState(WeChatAdapter.STATE_SUCCESS);
            } else {
                itemModel.setSendState(WeChatAdapter.STATE_FAILED);
            }
            mAdapter.replaceAll(mDataList);
            mRecyclerView.scrollToPosition(mAdapter.getItemCount() - 1);
            // Saves the final state so a reload from the DAO shows success or failure instead of
            // sending.
            mDaoUtils.updateItemModel(itemModel);
        }
        // A transport failure always marks the item failed, with no state check.
        if (event instanceof FailedEvent) {
            FailedEvent failedEvent = (FailedEvent) event;
            int tag = (int) failedEvent.getTag();
            ItemModel itemModel = takeSentItem(tag);
            if (itemModel == null) {
                return;
            }
            itemModel.setSendState(WeChatAdapter.STATE_FAILED);
            mAdapter.replaceAll(mDataList);
            mRecyclerView.scrollToPosition(mAdapter.getItemCount() - 1);
            mDaoUtils.updateItemModel(itemModel);
        }
    }

    /**
     * Listens only for CHAT_RECEIVER_ACTION; onDestroy unregisters it.
     */
    private void registerReceiver() {
        mChatReceiver = new ChatReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(CHAT_RECEIVER_ACTION);
        this.registerReceiver(mChatReceiver, intentFilter);
    }

    class ChatReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads the whole list from the DAO on each broadcast. Pending uploads keep their
            // mSendingFiles entries, so takeSentItem still finds their new objects by file path.
            if (intent.getAction().equals(CHAT_RECEIVER_ACTION)) {
                //收到推送消息,重新加载消息
                //初始化条目数据
                String sql = "where ADULT_ID = ? and CHILD_ID = ?";
                mDataList = mDaoUtils.queryByNativeSql(sql, new String[]{adultId, childId});
                mAdapter.replaceAll(mDataList);
                mRecyclerView.scrollToPosition(mAdapter.getItemCount() - 1);
            }
        }
    }
}

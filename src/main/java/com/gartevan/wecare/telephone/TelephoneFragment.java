/*
 * Edits a terminal's SOS settings: a landline name, an SOS text message, a list of contacts and an
 * optional recorded voice clip. updateDevice requests the settings through HttpImpl, and the reply
 * arrives as an EventBus event in onEventMainThread, which fills the views and resets the local
 * edit state. Contacts are edited in an EditTextDialog, either typed by hand or taken from the
 * system contact picker through onActivityResult. Recording runs through ExtAudioRecorder under a
 * ten-second countdown, and playback uses a fresh MediaPlayer for each click. saveSosMsg posts the
 * form, together with the recording's path when hasLocalVoice is set, and a BaseResp reply
 * triggers a reload. hasLocalVoice, isModify, listItems and mMsgSosResp are the state these paths
 * share.
 */
package com.gartevan.wecare.telephone;

import com.gartevan.wecare.utils.UrlInterface;

import android.app.Fragment;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.Resources;
import android.data.entity.BaseResp;
import android.data.entity.ContactBean;
import android.data.entity.GetMsgSosReq;
import android.data.entity.GetMsgSosResp;
import android.data.entity.SaveMsgSosReq;
import android.data.remote.HttpImpl;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.gartevan.wecare.R;
import com.gartevan.wecare.WeCareApp;
import com.gartevan.wecare.telephone.help.WebActivity;
import com.gartevan.wecare.telephone.record.AuditRecorderConfiguration;
import com.gartevan.wecare.telephone.record.ExtAudioRecorder;
import com.gartevan.wecare.telephone.record.FailRecorder;
import com.gartevan.wecare.telephone.view.EditTextDialog;
import com.gartevan.wecare.telephone.view.MyAlertDialog;
import com.gartevan.wecare.telephone.view.RecordHintDialog;
import com.gartevan.wecare.utils.AppUtils;
import com.gartevan.wecare.utils.ToastUtil;
import com.gartevan.wecare.watch.util.Logger;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class TelephoneFragment extends Fragment implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, RecordHintDialog.OnTouchOutsideListener, View.OnTouchListener {

    public static final String TAG = "TelephoneFragment";
    /**
     * Holds the one fragment that newInstance hands out, so every caller gets the same object and
     * its state.
     */
    private static TelephoneFragment instance;
    @Bind(R.id.help_tv)
    TextView helpTv;
    @Bind(R.id.empty_layout)
    LinearLayout emptyLayout;
    @Bind(R.id.head_img)
    ImageView headImg;
    @Bind(R.id.name_tv)
    EditText nameTv;
    @Bind(R.id.synchronization_btn)
    Button synchronizationBtn;
    @Bind(R.id.main_layout)
    LinearLayout mainLayout;
    @Bind(R.id.contact_gridview)
    GridView contactGridview;
    @Bind(R.id.record_btn)
    ImageView recordBtn;
    @Bind(R.id.contact_title)
    TextView contactTitle;
    @Bind(R.id.sosMsg)
    EditText sosMsg;
    @Bind(R.id.voice_anim)
    ImageView voiceAnim;
    @Bind(R.id.voice_layout)
    FrameLayout voiceLayout;
    @Bind(R.id.voice_tip)
    ImageView voiceTip;
    @Bind(R.id.voice_length)
    TextView voiceLength;
    @Bind(R.id.help_note_tv)
    TextView helpNoteTv;
    @Bind(R.id.voice_parent)
    RelativeLayout voiceParent;
    @Bind(R.id.none_voice_tv)
    TextView noneVoiceTv;
    private AnimationDrawable animationDrawable;
    private ExtAudioRecorder recorder; // 录音类
    private int time;
    private Drawable[] micImages; // 录音音量动画
    private RecordHintDialog recordHintDialog;
    private ContactAdapter mAdapter;
    private List<ContactBean> listItems;
    private EditTextDialog mEditTextDialog;
    private MyAlertDialog mAlertDialog;
    /**
     * Used as the request's child id until updateDevice finds a terminal, and kept unchanged when
     * no terminal exists.
     */
    private String childId = "120";
    private GetMsgSosResp mMsgSosResp;
    /**
     * Every recording writes to this single path, so a new recording always replaces the previous
     * local clip.
     */
    private String filePath = Environment.getExternalStorageDirectory() + File.separator + "telephone_media.wav";
    /**
     * True only from a kept recording until the next server reload, record deletion or too-short
     * recording. Decides
     * whether playback and upload use the local file.
     */
    private boolean hasLocalVoice = false;
    private CountDownTimer mCountDown;
    /**
     * Sent to the server as "0" or "1". It is set to 1 when a recording is kept or the clip is
     * deleted, and set back to 0 on each server load and each successful save.
     */
    private int isModify = 0;
    private AuditRecorderConfiguration configuration;

    /**
     * The first call creates the instance. Later calls also ask the server for fresh settings, but
     * the reply only reaches the fragment while it is registered with EventBus between onResume
     * and onPause.
     */
    public static TelephoneFragment newInstance() {
        if (instance == null) {
            instance = new TelephoneFragment();
        } else {
            instance.updateDevice();
        }
        return instance;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_telephone, container, false);
        // Binding must come before initView, because initView uses the bound fields straight away.
        ButterKnife.bind(this, view);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        updateDevice();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration is tied to the resumed state. Settings or save replies that arrive while
        // the fragment is paused are not delivered to it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    /**
     * Takes the child id from the current terminal and requests its settings. Without a terminal,
     * nothing is sent and childId stays as it was.
     */
    public void updateDevice() {
        if (WeCareApp.getInstance().getTerminal() != null) {
            childId = WeCareApp.getInstance().getTerminal().getTerminal_id() + "";
            HttpImpl.getInstance().getCfgMsgSos(new Gson().toJson(new GetMsgSosReq(childId)));
        }
    }

    void initView(View view) {
        // The cursor stays hidden until the first finger-down on the field.
        nameTv.setCursorVisible(false);
        nameTv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    nameTv.setCursorVisible(true);
                }
                // Returning false lets the EditText process the touch as usual, so focus and
                // typing still work.
                return false;
            }
        });

        // Starts empty and is replaced by the server's list on each GetMsgSosResp. The adapter is
        // given each new list through update.
        listItems = new ArrayList<ContactBean>();
        mAdapter = new ContactAdapter(listItems, getActivity());
        mAdapter.setAddOnClickListener(new ContactAdapter.AddOnClickListener() {
            @Override
            public void onClick(View v, int position) {
                showChooseDialog(position);
            }


            @Override
            public boolean onLongClick(View v, int position) {
                showDeleteDialog("确认删除此联系人？", DELETE_CONTACT, position);
                return true;
            }
        });
        contactGridview.setAdapter(mAdapter);
        voiceLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Opens the confirmation dialog. The recording itself is only dropped when the
                // user presses the positive button.
                v.setTag("voice");
                showDeleteDialog("确认删除此段录音吗", DELETE_RECORD, 0);
                // Returning true consumes the long press, so the click handler, which plays the
                // clip, does not also run on release.
                return true;
            }
        });
        initRecord();
        sosMsg.setOnTouchListener(this);
        // One filter instance serves both text fields.
        InputFilter[] emojiFilters = {emojiFilter};
        sosMsg.setFilters(emojiFilters);
        nameTv.setFilters(emojiFilters);
    }

    InputFilter emojiFilter = new InputFilter() {

        Pattern emoji = Pattern.compile(
                "[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",
                Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            Matcher emojiMatcher = emoji.matcher(source);
            // find searches the whole inserted text, so one match rejects the entire insertion.
            // For example, pasting "hi😀" inserts nothing and shows a toast. Returning null accepts
            // the input unchanged.
            if (emojiMatcher.find()) {
                Toast.makeText(getActivity(), "不支持输入表情", Toast.LENGTH_SHORT).show();
                return "";
            }
            return null;
        }
    };

    void initRecord() {
        micImages = getRecordAnimPic(getResources());
        // The listener reports failures, and the handler receives volume levels that pick a
        // microphone image. uncompressed(true) suits the .wav file name used in filePath.
        configuration = new AuditRecorderConfiguration.Builder()
                .recorderListener(listener)
                .handler(handler)
                .uncompressed(true)
                .builder();
        recorder = new ExtAudioRecorder(configuration);
        recordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startRecord();
            }
        });
    }

    /**
     * Needs external storage to be available. The hint dialog and countdown only start when the
     * recorder did not enter ERROR after prepare and start, so a failed start leaves the record
     * button enabled.
     */
    void startRecord() {
        if (!AppUtils.isVisibilySDCard()) {
            String needSd = getResources().getString(R.string.Send_voice_need_sdcard_support);
            Toast.makeText(getActivity(), needSd, Toast.LENGTH_SHORT).show();
            return;
        }
        recorder.setOutputFile(filePath);
        recorder.prepare();
        recorder.start();
        if (recorder.getState() != ExtAudioRecorder.State.ERROR) {
            recordHintDialog = new RecordHintDialog(getActivity(), R.style.DialogStyle);
            recordHintDialog.show();
            recordHintDialog.setOnTouchOutsideListener(this);
            recordHintDialog.moveUpToCancel();
            countDown();
        }
    }

    void countDown() {
        // The button stays disabled until stopRecord, which keeps a second recording from starting
        // over the first.
        recordBtn.setEnabled(false);
        // Runs ten seconds, ticking once a second. onFinish calls stopRecord, so a recording ends
        // automatically at the limit.
        mCountDown = new CountDownTimer(10 * 1000, 1000) {
            public void onTick(long millisUntilFinished) {
                // Shows whole seconds left. For example, 9500 ms remaining is shown as 9.
                recordHintDialog.setCoundown(millisUntilFinished / 1000);
            }

            public void onFinish() {
                stopRecord();
            }
        }.start();
    }


    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.what is used directly as an index into micImages, so the recorder must only send
            // values from 0 to 15.
            recordHintDialog.setImage(micImages[msg.what]);
        }
    };

    /**
     * Index 0 is the idle image and indexes 1 to 15 are rising volume levels, matching the
     * msg.what values the handler receives.
     */
    public Drawable[] getRecordAnimPic(Resources res) {
        return new Drawable[]{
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
                res.getDrawable(R.drawable.xhdpi15)
        };
    }

    @OnClick({R.id.voice_layout, R.id.help_tv, R.id.name_tv, R.id.synchronization_btn, R.id.help_note_tv})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.voice_layout:
                // Each click creates its own player. onPrepared starts it and onCompletion
                // releases it. The source is the local file when a kept recording exists,
                // otherwise the server clip's path appended to UrlInterface.localDomain.
                MediaPlayer player = new MediaPlayer();
                player.setOnCompletionListener(this);
                player.setOnPreparedListener(this);
                try {
                    if (hasLocalVoice)
                        player.setDataSource(filePath);
                    else
                        player.setDataSource(UrlInterface.localDomain + mMsgSosResp.getChildSosNumber_2());
                    player.prepareAsync();
                } catch (IOException e) {
                    e.printStackTrace();
                    player.release();
                }

                voiceAnim.setBackgroundResource(R.drawable.anim_voice);
                // The background is set first so that getBackground returns this animation.
                // onPrepared and onCompletion later use the same field to start and stop it.
                animationDrawable = (AnimationDrawable) voiceAnim.getBackground();
                if (animationDrawable.isRunning())
                    animationDrawable.stop();
                break;
            case R.id.help_tv:
            // Both help views open the same explanation page.
            case R.id.help_note_tv:
                Intent intent = new Intent().setClass(getActivity(), WebActivity.class);
                intent.putExtra("title", "帮助说明");
                intent.putExtra("url", UrlInterface.localDomain + "file/html/explanation.html");
                startActivity(intent);
                break;
            case R.id.synchronization_btn:
                saveSosMsg();
                break;
        }
    }


    /**
     * Both text fields must be non-empty before anything is sent. With a kept recording, the file
     * uploads directly when the server has no clip yet, and otherwise only after the user confirms
     * a replacement. Without a kept recording an empty path is passed, so no file goes up.
     */
    void saveSosMsg() {
        if (TextUtils.isEmpty(nameTv.getText().toString())) {
            ToastUtil.show(getActivity(), "座机名不能为空！");
            return;
        }
        if (TextUtils.isEmpty(sosMsg.getText().toString())) {
            ToastUtil.show(getActivity(), "短信内容不能为空！");
            return;
        }
        SaveMsgSosReq requst = new SaveMsgSosReq();
        requst.setCareName(nameTv.getText().toString());
        // The current contact list object is placed into the request as it is.
        requst.setContacts(listItems);
        requst.setChildSosMessage(sosMsg.getText().toString());
        requst.setChildId(childId);
        requst.setIsModify(isModify + "");
        if (hasLocalVoice) {
            if(mMsgSosResp == null || TextUtils.isEmpty(mMsgSosResp.getChildSosNumber_2())){
                HttpImpl.getInstance().saveChildCfgMsgSos(new Gson().toJson(requst), filePath);
            }else {
                showReplaceDialog(requst);
            }
        } else {
            HttpImpl.getInstance().saveChildCfgMsgSos(new Gson().toJson(requst), "");
        }
        Log.i(TAG,"filePath："+filePath);

    }

    /**
     * Only the positive button sends the request. Cancel drops it and leaves the local recording
     * and flags unchanged.
     */
    void showReplaceDialog(final SaveMsgSosReq requst){
        mAlertDialog = new MyAlertDialog(getActivity(), R.style.customDialog).setTitle("提示")
                .setMessage("录音文件已更改，是否上传？")
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HttpImpl.getInstance().saveChildCfgMsgSos(new Gson().toJson(requst), filePath);
                    }
                }).setCancelButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
        mAlertDialog.show();
    }

    /**
     * Tell showDeleteDialog's confirm handler which kind of deletion to carry out.
     */
    private static final int DELETE_RECORD = 100;
    private static final int DELETE_CONTACT = 200;

    void showDeleteDialog(String message, final int type, final int position) {
        mAlertDialog = new MyAlertDialog(getActivity(), R.style.customDialog)
                .setMessage(message)
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deleting the clip only changes local state. It hides the clip, clears
                        // hasLocalVoice and sets isModify to 1, and the server hears of it on the
                        // next save.
                        if (type == DELETE_RECORD) {
                            voiceParent.setVisibility(View.GONE);
                            noneVoiceTv.setVisibility(View.VISIBLE);
                            hasLocalVoice = false;
                            isModify = 1;
                        } else if (type == DELETE_CONTACT) {
                            // position is the grid index of the long-pressed contact. After
                            // removal the adapter and the count title are refreshed from the same
                            // list.
                            listItems.remove(position);
                            mAdapter.update(listItems);
                            contactTitle.setText(String.format(getString(R.string.contact_size), listItems.size()));
                        }
                    }
                }).setCancelButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
        mAlertDialog.show();
    }

    void showChooseDialog(final int index) {
        // An index equal to the list size means a new entry and opens an empty dialog. Any smaller
        // index opens the dialog prefilled with that contact.
        if (listItems.size() != index)
            mEditTextDialog = new EditTextDialog(getActivity(), listItems.get(index).getName(), listItems.get(index).getPhoneNumber());
        else
            mEditTextDialog = new EditTextDialog(getActivity());
        mEditTextDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.confirm:
                        // A new contact needs both name and phone, otherwise it only shows a
                        // toast. An edit to an existing contact overwrites both fields with no
                        // emptiness check.
                        if (index == listItems.size()) {
                            if (!TextUtils.isEmpty(mEditTextDialog.getNameText()) && !TextUtils.isEmpty(mEditTextDialog.getPhoneText())) {
                                listItems.add(new ContactBean(mEditTextDialog.getNameText(), mEditTextDialog.getPhoneText()));
                                mAdapter.update(listItems);
                                contactTitle.setText(String.format(getString(R.string.contact_size), listItems.size()));
                            } else {
                                ToastUtil.show(getActivity(), "姓名或电话不能为空！");
                            }
                        } else {
                            listItems.get(index).setName(mEditTextDialog.getNameText());
                            listItems.get(index).setPhoneNumber(mEditTextDialog.getPhoneText());
                            mAdapter.update(listItems);
                            contactTitle.setText(String.format(getString(R.string.contact_size), listItems.size()));
                        }
                        break;
                    case R.id.contact:
                        // Launches the contact picker. Execution falls into default, which only
                        // breaks.
                        btn_contacts();
                    default:
                        break;
                }
            }
        });
        mEditTextDialog.show();
    }

    /**
     * 从contacts列表中选取联系人,获取联系人的信息
     */
    private void btn_contacts() {
        // 跳转到联系人
        Intent intent = new Intent(Intent.ACTION_PICK,
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setType("vnd.android.cursor.dir/phone_v2");
        // Request code 1 is the only one this fragment starts. onActivityResult fills in the
        // picked data and relies on mEditTextDialog still being the dialog that launched the
        // picker.
        startActivityForResult(intent, 1);
    }

    // 获取到选定联系人信息
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Neither requestCode nor resultCode is checked. Any result that carries an Intent is
        // treated as a picked phone row.
        if (data != null) {
            Uri uri = data.getData();
            String[] contact = this.getPhoneContacts(uri);
            // A number is required. A missing name becomes an empty string.
            if (contact[1] != null) {
                String name = contact[0] != null ? contact[0] : "";
                String number = contact[1];
                number = formatPhoneNum(number);
                mEditTextDialog.setNameEdit(name);
                mEditTextDialog.setPhoneEdit(number);
            }
        }
    }

    private String[] getPhoneContacts(Uri uri) {
        // Holds the name at index 0 and the number at index 1. Both stay null when the query
        // returns no row.
        String[] contact = new String[2];
        // 得到ContentResolver对象
        ContentResolver cr = getActivity().getContentResolver();
        // 取得电话本中开始一项的光标
        Cursor cursor = cr.query(uri, null, null, null, null);
        // Only the first row is read, and the cursor is closed in either case.
        if (cursor != null && cursor.moveToFirst()) {
            // 取得联系人姓名
            int nameFieldColumnIndex = cursor
                    .getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
            contact[0] = cursor.getString(nameFieldColumnIndex);
            // 取得电话号码
            contact[1] = cursor
                    .getString(cursor
                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            Log.i("contacts", String.valueOf(contact[0]));
            Log.i("contactsUsername", String.valueOf(contact[1]));
        }
        if (cursor != null) {
            cursor.close();
        }
        return contact;
    }

    /**
     * 去除电话号码中的+86及所有非数字字符
     */
    private String formatPhoneNum(String phoneNum) {
        // Removes every "+86" and every non-digit character. For example, "+86 123-4567" becomes
        // "1234567".
        String regex = "(\\+86)|[^0-9]";
        Pattern pattern = Pattern.compile(regex);
        return pattern.matcher(phoneNum).replaceAll("");
    }

    @Subscribe
    public void onEventMainThread(Object object) {
        // A settings reply resets the form to the server's state. The flags are cleared, the
        // contacts are replaced, the name and message are filled in, and the clip row is shown
        // only when getChildSosNumber_2 is non-empty.
        if (object instanceof GetMsgSosResp) {
            GetMsgSosResp resp = (GetMsgSosResp) object;
            mMsgSosResp = resp;
            isModify = 0;
            hasLocalVoice = false;
            voiceTip.setVisibility(View.GONE);
            listItems = resp.getContacts();
            mAdapter.update(listItems);
            contactTitle.setText(String.format(getString(R.string.contact_size), listItems.size()));
            nameTv.setText(resp.getCareName());
            sosMsg.setText(resp.getChildSosMessage());
            if (!TextUtils.isEmpty(resp.getChildSosNumber_2())) {
                voiceParent.setVisibility(View.VISIBLE);
                noneVoiceTv.setVisibility(View.GONE);
            } else {
                voiceParent.setVisibility(View.GONE);
                noneVoiceTv.setVisibility(View.VISIBLE);
            }
        }
        // State "0" means success. Both branches request the settings again, so the form is always
        // reset from the server after a save attempt.
        if (object instanceof BaseResp) {
            BaseResp resp = (BaseResp) object;
            if ("0".equals(resp.getState())) {
                ToastUtil.show(getActivity(), "数据提交成功，请五分钟后检查您的座机！");
                isModify = 0;
                hasLocalVoice = false;
                voiceTip.setVisibility(View.GONE);
                HttpImpl.getInstance().getCfgMsgSos(new Gson().toJson(new GetMsgSosReq(childId)));
            } else {
                ToastUtil.show(getActivity(), resp.getMsg());
                HttpImpl.getInstance().getCfgMsgSos(new Gson().toJson(new GetMsgSosReq(childId)));
            }
        }
    }

    ExtAudioRecorder.RecorderListener listener = new ExtAudioRecorder.RecorderListener() {
        @Override
        public void recordFailed(FailRecorder recoder) {
            // A missing recording permission is shown to the user; any other failure is only
            // logged.
            if (recoder.getType() == FailRecorder.FailType.NO_PERMISSION) {
                Toast.makeText(getActivity(), "录音失败，可能是没有给权限", Toast.LENGTH_SHORT).show();
            } else {
                com.gartevan.wecare.watch.util.Logger.e(TAG, "发生了未知错误！");
            }
        }
    };

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        mediaPlayer.start();
        // Starts the animation that onViewClicked stored for this click, together with playback.
        animationDrawable.start();
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Stops the animation, restores the static audio icon and releases this click's player.
        animationDrawable.stop();
        voiceAnim.setBackgroundResource(R.drawable.icn_audio3);
        mediaPlayer.release();
    }

    /**
     * Called when the user touches outside the recording dialog. Recording stops early, and the
     * countdown is cancelled so that its onFinish does not call stopRecord a second time.
     */
    @Override
    public void onTouch(MotionEvent event) {
        stopRecord();
        mCountDown.cancel();
    }

    /**
     * Always re-enables the button and closes the dialog. Only a recorder in RECORDING state is
     * stopped, measured and reset. recorder.stop returns the length, and a length of 10 or more
     * keeps the clip, shown for example as "10''" in voiceLength.
     */
    private void stopRecord() {
        recordBtn.setEnabled(true);
        recordHintDialog.dismiss();
        if (recorder.getState() == ExtAudioRecorder.State.RECORDING) {
            time = recorder.stop();
            // Shorter results are dropped. They overwrite the file at filePath, so a kept local
            // clip is dropped as well.
            if (time >= 10) {
                isModify = 1;
                hasLocalVoice = true;
                com.gartevan.wecare.watch.util.Logger.d(TAG, "录音成功地址为：" + filePath);
                voiceParent.setVisibility(View.VISIBLE);
                noneVoiceTv.setVisibility(View.GONE);
                voiceTip.setVisibility(View.VISIBLE);
                voiceLength.setText(time + "''");
            } else {
                com.gartevan.wecare.watch.util.Logger.d(TAG, "时长不够");
                if (hasLocalVoice) {
                    hasLocalVoice = false;
                    voiceParent.setVisibility(View.GONE);
                    noneVoiceTv.setVisibility(View.VISIBLE);
                    voiceTip.setVisibility(View.GONE);
                }
            }
            // Resetting the recorder lets the next startRecord call setOutputFile and prepare
            // again.
            recorder.reset();
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // When the message box can scroll, the parent is told not to intercept the touch, so a
        // drag scrolls the text rather than the page. Interception is allowed again on ACTION_UP.
        // Returning false keeps the EditText's own touch handling.
        if (view.getId() == R.id.sosMsg) {
            if (canVerticalScroll(sosMsg)) {
                view.getParent().requestDisallowInterceptTouchEvent(true);
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    view.getParent().requestDisallowInterceptTouchEvent(false);
                }
            }
        }
        return false;
    }

    /**
     * Compares the text layout's height with the box's inner height. For example, 300 px of
     * content in a 200 px box gives a difference of 100, so this returns true at scrollY 0.
     * Content shorter than the box gives a negative difference, so at scrollY 0 the result is
     * false. A zero difference returns false straight away.
     */
    private boolean canVerticalScroll(EditText editText) {
        //滚动的距离
        int scrollY = editText.getScrollY();
        //控件内容的总高度
        int scrollRange = editText.getLayout().getHeight();
        //控件实际显示的高度
        int scrollExtent = editText.getHeight() - editText.getCompoundPaddingTop() - editText.getCompoundPaddingBottom();
        //控件内容总高度与实际显示高度的差值
        int scrollDifference = scrollRange - scrollExtent;

        if (scrollDifference == 0) {
            return false;
        }

        return (scrollY > 0) || (scrollY < scrollDifference - 1);
    }

}

/*
 * Shows an untitled full-height dialog with a microphone image and a hint line, and on
 * construction starts a 10-second countdown that shows the seconds left and stops any recording at
 * the end. startRecord replaces any current MediaRecorder with one that writes AMR-NB audio into a
 * 3GPP file on external storage. It then starts updateMicStatus, which samples the peak amplitude
 * every 200 ms and sends mHandler a level that picks one of nine microphone frames. onStop and the
 * countdown's end both release the recorder through stopRecoder.
 */
package com.gartevan.wecare.telephone.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.MediaRecorder;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gartevan.wecare.R;
import com.gartevan.wecare.telephone.record.RecorderThread;

import java.io.File;
import java.util.Random;

public class RecordDialog extends Dialog {

    protected WindowManager.LayoutParams mLayoutParams;
    protected Context mContext;
    /**
     * Non-null only while a recording is prepared or running; the amplitude polling loop stops
     * once this is null.
     */
    private MediaRecorder recorder = null;
    private ImageView micImage;




    TextView recording_hint;

    public RecordDialog(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public RecordDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        initView(context);
    }

    protected RecordDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initView(context);
    }

    public WindowManager.LayoutParams getLayoutParams() {
        return mLayoutParams;
    }

    private File soundFile;

    private void initView(Context context) {
        // Must run before setContentView, since Android refuses window feature requests once
        // content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContext = context;

        Window dialogWindow = getWindow();
        mLayoutParams = dialogWindow.getAttributes();
        mLayoutParams.alpha = 1f;// 设置本身透明度
        dialogWindow.setAttributes(mLayoutParams);

        if (mLayoutParams != null) {
            mLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            mLayoutParams.gravity = Gravity.CENTER;
        }
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_record, null);
        setContentView(view);

        micImage = (ImageView) view.findViewById(R.id.mic_image);
        recording_hint = (TextView) view.findViewById(R.id.recording_hint);
        micImages = new Drawable[]{
                getContext().getResources().getDrawable(R.drawable.record_fps1),
                getContext().getResources().getDrawable(R.drawable.record_fps2),
                getContext().getResources().getDrawable(R.drawable.record_fps3),
                getContext().getResources().getDrawable(R.drawable.record_fps4),
                getContext().getResources().getDrawable(R.drawable.record_fps5),
                getContext().getResources().getDrawable(R.drawable.record_fps6),
                getContext().getResources().getDrawable(R.drawable.record_fps7),
                getContext().getResources().getDrawable(R.drawable.record_fps8),
                getContext().getResources().getDrawable(R.drawable.record_fps9),
        };


        // Ticks each second for 10 seconds; onTick truncates the remaining time, so 9400 ms left
        // shows 9.
        new CountDownTimer(10000, 1000) {

            public void onTick(long millisUntilFinished) {
                recording_hint.setText("还剩" + (millisUntilFinished / 1000) + "秒");
            }

            // soundFile is assigned only by startRecord, so it is null if recording never
            // started.
            public void onFinish() {
                recording_hint.setText("倒计时完毕了");
                stopRecoder();
                if (soundFile != null) {
                    Toast.makeText(getContext(), "录音存储到了" + soundFile.getAbsolutePath(), Toast.LENGTH_LONG).show();
                }

            }
        }.start();


        thread = new RecorderThread();
        // Handler.postDelayed calls the thread object's run method on the looper of the thread
        // building this dialog, 12 ms later.
        new Handler().postDelayed(thread, 12);

    }

    void startRecord() {
        // Returns with a toast unless external storage is mounted read-write, before any recorder
        // or file is touched.
        if (!isExitsSdcard()) {
            Toast.makeText(getContext(), "未检测到SD卡", Toast.LENGTH_SHORT).show();
            return;
        }

        // Releases an earlier recorder first, so only one recorder holds the microphone.
        if (recorder != null) {
            recorder.stop();
            recorder.release();
            recorder = null;
        }
        // The path is fixed, so each recording overwrites the last one.
        soundFile = new File(output_Path);
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);//必须放在setOutputFormat之后
        recorder.setOutputFile(soundFile.getAbsolutePath());

        try {
            // On failure the recorder is released and nulled, and the method returns before
            // amplitude polling starts.
            recorder.prepare();
        } catch (Exception e) {
            e.printStackTrace();
            recorder.release();
            recorder = null;
            return;
        }
        recorder.start();
        updateMicStatus();

    }

    /**
     * MediaRecorder.stop throws a RuntimeException if no valid audio was captured; catching it
     * lets release still run and the field still reset.
     */
    private void stopRecoder() {
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            recorder.release();
            recorder = null;
        }
    }

    @Override
    protected void onStop() {
        // Frees the microphone if the dialog stops before the countdown ends.
        super.onStop();
        stopRecoder();
    }

    private String output_Path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "luyin.3gp";
    /**
     * Divisor for the peak amplitude; 32767 / 600 caps the ratio at 54.
     */
    private int BASE = 600;
    private int SPACE = 200;// 间隔取样时间
    private Drawable[] micImages;
    Thread thread = new RecorderThread();

    /**
     * Each call samples once and reposts mUpdateMicStatusTimer, so sampling repeats every SPACE ms
     * until recorder is null.
     */
    private void updateMicStatus() {
        if (recorder != null) {
            //根据振幅计算出来的分贝范围是0-90，但分贝为负数的时候不显示
            //log函数的底数是10，所以返回的值会是0-1之间，即db为负数，这里就不显示了

            //返回值是0-32767
            int ratio = recorder.getMaxAmplitude() / BASE;
            // Example: a peak of 3000 gives ratio 5, 20 × log10(5) ≈ 13.98 truncates to 13, and 13
            // / 2 = 6 selects micImages[6]; a peak below 1200 gives a ratio of at most 1 and db 0.
            int db = 0;// 分贝
            if (ratio > 1)
                db = (int) (20 * Math.log10(ratio));
            System.out.println("分贝值：" + db + "     " + Math.log10(ratio));
            mHandler.postDelayed(mUpdateMicStatusTimer, SPACE);
            // The highest reachable db, 34, sends 17, which the handler turns into a random frame.
            mHandler.sendEmptyMessage(db / 2);
        }
    }

    int i = 0;

    private void update() {
        for (i = 0; i < 500; i++) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mHandler.sendEmptyMessage(i);
                }
            }, 200);

        }
    }

    private Runnable mUpdateMicStatusTimer = new Runnable() {
        public void run() {
            updateMicStatus();
        }
    };

    /**
     * The no-argument constructor binds this handler to the looper of the thread constructing the
     * dialog, and micImage is set on that thread.
     */
    private final Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            int index = msg.what;

            // nextInt(8) yields 0 to 7, so micImages[8] appears only for a level of exactly 8.
            if (index > 8) {
                index = new Random().nextInt(8);
            }
            micImage.setImageDrawable(micImages[index]);
        }

        ;
    };

    /**
     * True only for MEDIA_MOUNTED; read-only and unmounted states return false.
     */
    public boolean isExitsSdcard() {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return false;
        }
        return true;
    }
}

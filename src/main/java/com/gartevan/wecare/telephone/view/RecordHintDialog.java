/*
 * Builds a centred vertical column on a half-translucent background: a picture, a countdown line
 * that stays hidden until first set, and a hint line whose text and background switch between two
 * cancel states. The recording screen drives it by calling setImage, setCoundown, moveUpToCancel
 * and releaseToCancel as the gesture goes on. onTouchEvent passes ACTION_DOWN presses to the
 * registered listener.
 */
package com.gartevan.wecare.telephone.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartevan.wecare.R;

/**
 * Shown while a voice message is recorded: the input level picture, the seconds left, and whether lifting the
 * finger sends the message or cancels it. A touch that reaches the dialog itself (its views take none) goes to the
 * OnTouchOutsideListener.
 */
public class RecordHintDialog extends Dialog {
    /**
     * Gets only ACTION_DOWN events; moves and lifts go through the normal Dialog handling.
     */
    public interface OnTouchOutsideListener {
        void onTouch(MotionEvent event);
    }

    private final ImageView image;
    private final TextView countdown;
    private final TextView hint;
    private OnTouchOutsideListener listener;

    public RecordHintDialog(Context context, int themeResId) {
        super(context, themeResId);
        // 16 dp in pixels; the hint line uses half of it on each side, e.g. 16 px at density 2.0,
        // where the whole value is 32.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setBackgroundResource(R.color.translucent_50);
        root.setPadding(padding, padding, padding, padding);
        image = new ImageView(context);
        // The picture shown before any input level has been set.
        image.setImageResource(R.drawable.xhdpi_no_recording);
        countdown = new TextView(context);
        countdown.setTextColor(context.getResources().getColor(R.color.white));
        countdown.setVisibility(View.GONE);
        hint = new TextView(context);
        hint.setTextColor(context.getResources().getColor(R.color.white));
        hint.setPadding(padding / 2, padding / 2, padding / 2, padding / 2);
        root.addView(image);
        root.addView(countdown);
        root.addView(hint);
        setContentView(root);
    }

    public void setImage(Drawable drawable) {
        image.setImageDrawable(drawable);
    }

    /**
     * Shows the count as given, without any range check; the first call reveals the line, and no
     * method here hides it again.
     */
    public void setCoundown(long seconds) {
        countdown.setText("还剩" + seconds + "秒");
        countdown.setVisibility(View.VISIBLE);
    }

    public void moveUpToCancel() {
        hint.setText("手指上滑，取消发送");
        // A transparent background marks the normal state; releaseToCancel sets red and its own
        // text, so the two calls toggle the hint between states.
        hint.setBackgroundResource(R.color.transparent);
    }

    public void releaseToCancel() {
        hint.setText("松开手指，取消发送");
        hint.setBackgroundResource(R.color.red);
    }

    public void setOnTouchOutsideListener(OnTouchOutsideListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A press is consumed (returning true) only when a listener is set; every other event,
        // including later MOVE and UP events, falls through to Dialog's own handling, which may
        // cancel the dialog on an outside touch.
        if (listener != null && event.getAction() == MotionEvent.ACTION_DOWN) {
            listener.onTouch(event);
            return true;
        }
        return super.onTouchEvent(event);
    }
}

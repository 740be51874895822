/*
 * Binds AlarmContent records into a RecyclerView as chat bubbles. getItemViewType reads each
 * record's chat type, onCreateViewHolder inflates the left layout for 0 or the right layout for 1,
 * and onBindViewHolder hands the record to that holder's setData. Left holders choose which block
 * to show from the alarm's warn type, while right holders show a send-state indicator and the
 * voice length. Both holders send taps and long presses to the one listener set through
 * addItemClickListener, passing the bound position. The adapter owns the item list, which changes
 * only through replaceAll and addAll, each firing the matching notify call.
 */
package com.gartevan.wecare.watch.chat;

import android.content.Context;
import android.data.entity.AlarmContent;
import android.graphics.drawable.Animatable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartevan.wecare.R;
import com.gartevan.wecare.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.BaseAdapter> {

    /**
     * Send-state codes that the right holder matches against getSendState(); they hold the same
     * values 10 to 12 as ChatConstant.
     */
    public static final int STATE_SENDING = 10;
    public static final int STATE_FAILED = 11;
    public static final int STATE_SUCCESS = 12;

    /**
     * 发送语音类型
     */
    public static final int VOICE_ALARM = 4;

    /**
     * 发送的类型：SOS报警
     */
    public static final int SOS_ALARM = 5;

    /**
     * 发送的给类型：电量过低
     */
    public static final int LOW_ALARM = 2;

    /**
     * 发送的给类型：区域报警
     */
    public static final int AREA_ALARM = 3;
    private Context mContext;

    public ChatAdapter() {
    }

    public ChatAdapter(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * One listener shared by every holder. It is null until addItemClickListener is called, and
     * the voice and long-press handlers check for null before calling it.
     */
    private onItemClickListener onItemClickListener;
    /**
     * Assigned only here and never reassigned, so replaceAll and addAll always work on this same
     * list instance.
     */
    private ArrayList<AlarmContent> dataList = new ArrayList<>();

    /**
     * Clears first, then copies; a null or empty argument leaves the adapter with zero rows.
     * notifyDataSetChanged redraws every row because any position may have changed.
     */
    public void replaceAll(List<AlarmContent> items) {
        dataList.clear();
        if (items != null && items.size() > 0) {
            dataList.addAll(items);
        }
        notifyDataSetChanged();
    }

    /**
     * Appends after the existing rows. start is the old size, so appending 3 items to 5 reports
     * positions 5 to 7 as inserted. A null argument changes nothing and fires no notification.
     */
    public void addAll(ArrayList<AlarmContent> items) {
        if (dataList != null && items != null) {
            int start = dataList.size();
            dataList.addAll(items);
            notifyItemRangeInserted(start, items.size());
        }
    }

    @Override
    public BaseAdapter onCreateViewHolder(ViewGroup parent, int viewType) {
        // Chat type 0 gives the left holder and 1 gives the right; for any other view type this
        // method returns null, so getChatType must yield only 0 or 1.
        BaseAdapter mBaseAdapter = null;
        switch (viewType) {
            case 0:
                mBaseAdapter = new ChatLeftViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_left, parent, false));
                break;
            case 1:
                mBaseAdapter = new ChatRightViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_right, parent, false));
                break;
        }
        return mBaseAdapter;
    }

    @Override
    public void onBindViewHolder(BaseAdapter holder, int position) {
        // Calls the subclass setData chosen in onCreateViewHolder; the position passed here is
        // captured by the click handlers that setData installs.
        holder.setData(dataList.get(position), position);
    }

    @Override
    public int getItemViewType(int position) {
        // The record's chat type serves as the view type, so it decides which holder class
        // onCreateViewHolder builds for this row.
        return dataList.get(position).getChatType();
    }

    @Override
    public int getItemCount() {
        return dataList != null ? dataList.size() : 0;
    }

    public void addItemClickListener(ChatAdapter.onItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Row gesture callbacks. onVoiceClick receives the voice animation image and a side code (1001
     * from left rows, 1002 from right rows); onRegionClick receives the tapped view with the warn
     * type set as its tag.
     */
    public interface onItemClickListener {
        void onVoiceClick(ImageView view, int type, int position);

        void onLongClick(View view, int position);

        void onRegionClick(View view, int position);
    }

    /**
     * Common holder type, so the adapter can call setData without knowing which side a row is;
     * this base setData does nothing.
     */
    public class BaseAdapter extends RecyclerView.ViewHolder {

        public BaseAdapter(View itemView) {
            super(itemView);
        }

        void setData(Object object, int position) {
        }
    }

    /**
     * Holder for chat type 0. Its layout has a plain text line, a voice block and a titled message
     * block, and setData shows exactly one of the three for each row according to the warn type.
     */
    private class ChatLeftViewHolder extends BaseAdapter {

        private ImageView ic_user;
        private TextView msgTv;
        private View contentLayout;
        private TextView timeTv;

        private View voiceLayout;
        private ImageView voiceAnimImg;

        private View msgLayout;
        private TextView msgTitleTv;
        private TextView msgContentTv;
        private TextView msgViewTv;

        public ChatLeftViewHolder(View itemView) {
            super(itemView);
            ic_user = (ImageView) itemView.findViewById(R.id.user_img);
            msgTv = (TextView) itemView.findViewById(R.id.user_msg);
            contentLayout = itemView.findViewById(R.id.layout_content);
            timeTv = (TextView) itemView.findViewById(R.id.txt_item_date);

            voiceLayout = itemView.findViewById(R.id.voice_layout);
            voiceAnimImg = (ImageView) itemView.findViewById(R.id.voice_anim);

            msgLayout = itemView.findViewById(R.id.msg_layout);
            msgTitleTv = (TextView) itemView.findViewById(R.id.msg_title_tv);
            msgContentTv = (TextView) itemView.findViewById(R.id.msg_content_tv);
            msgViewTv = (TextView) itemView.findViewById(R.id.msg_view_tv);
        }

        @Override
        void setData(Object object, final int position) {
            super.setData(object, position);

            // The content set here stays visible only in the default case, which then overwrites
            // it; the other cases hide msgTv.
            AlarmContent model = (AlarmContent) object;
            msgTv.setText(model.getContent());

            String time = DateUtil.LongFormatTime(model.getCreateTime());
            timeTv.setText(time);

            // The warn type arrives as a string, so Integer.valueOf throws NumberFormatException
            // if it is not numeric; for example "3" becomes AREA_ALARM. It is final so the click
            // listeners below can read it.
            final int messageType = Integer.valueOf(model.getWarnType());
            // Each case sets the visibility of all three blocks because holders are recycled: a
            // row that last showed a voice bubble may next be bound to an SOS alarm.
            switch (messageType) {
                case VOICE_ALARM:
                    msgTv.setVisibility(View.GONE);
                    msgLayout.setVisibility(View.GONE);
                    voiceLayout.setVisibility(View.VISIBLE);
                    break;
                case SOS_ALARM:
                    msgTv.setVisibility(View.GONE);
                    voiceLayout.setVisibility(View.GONE);
                    msgLayout.setVisibility(View.VISIBLE);
                    // SOS and area rows show the view link. Its click tags the view with the warn
                    // type, so the listener can tell SOS (5) from area (3) through one
                    // onRegionClick callback.
                    msgViewTv.setVisibility(View.VISIBLE);
                    msgTitleTv.setText("SOS报警");
                    msgContentTv.setText(model.getContent());

                    msgViewTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            view.setTag(messageType);
                            onItemClickListener.onRegionClick(view, position);
                        }
                    });
                    break;
                case LOW_ALARM:
                    msgTv.setVisibility(View.GONE);
                    voiceLayout.setVisibility(View.GONE);
                    msgLayout.setVisibility(View.VISIBLE);
                    msgViewTv.setVisibility(View.GONE);
                    msgTitleTv.setText("低电报警");
                    msgContentTv.setText(model.getContent());
                    break;
                case AREA_ALARM:
                    msgTv.setVisibility(View.GONE);
                    voiceLayout.setVisibility(View.GONE);
                    msgLayout.setVisibility(View.VISIBLE);
                    msgViewTv.setVisibility(View.VISIBLE);
                    msgTitleTv.setText("区域报警");
                    msgContentTv.setText(model.getContent());
                    msgViewTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            view.setTag(messageType);
                            onItemClickListener.onRegionClick(view, position);
                        }
                    });
                    break;
                // Any unlisted warn type, for example "1", falls back to the plain text line, and
                // a generic label replaces the content.
                default:
                    voiceLayout.setVisibility(View.GONE);
                    msgLayout.setVisibility(View.GONE);
                    msgTv.setVisibility(View.VISIBLE);
                    msgTv.setText("其他报警");
                    break;
            }

            // When an audio path exists, a tap on the bubble reports a voice click with side code
            // 1001. Otherwise the click listener is cleared, so a recycled row cannot fire for the
            // audio of an earlier record.
            if (!TextUtils.isEmpty(model.getAudioPath())) {
                contentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (onItemClickListener != null)
                            onItemClickListener.onVoiceClick(voiceAnimImg, 1001, position);
                    }
                });
            } else {
                contentLayout.setOnClickListener(null);
            }
            // A long press is reported for every content type. Returning false leaves the
            // long-press event unconsumed.
            contentLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onLongClick(view, position);
                    }
                    return false;
                }
            });
        }

    }

    /**
     * Holder for chat type 1. It shows content and time plus a state indicator next to the voice
     * length, but has no separate alarm message block.
     */
    private class ChatRightViewHolder extends BaseAdapter {

        private ImageView ic_user;
        private TextView msgTv;
        private View contentLayout;
        private TextView timeTv;

        private View voiceLayout;
        private ImageView voiceAnimImg;
        private TextView voiceLenthTv;
        private ImageView voiceStateImg;

        public ChatRightViewHolder(View itemView) {
            super(itemView);
            ic_user = (ImageView) itemView.findViewById(R.id.user_img);
            msgTv = (TextView) itemView.findViewById(R.id.user_msg);
            contentLayout = itemView.findViewById(R.id.layout_content);
            timeTv = (TextView) itemView.findViewById(R.id.txt_item_date);

            voiceLayout = itemView.findViewById(R.id.voice_layout);
            voiceAnimImg = (ImageView) itemView.findViewById(R.id.voice_anim);
            voiceLenthTv = (TextView) itemView.findViewById(R.id.voice_length);
            voiceStateImg = (ImageView) itemView.findViewById(R.id.voice_state);
        }

        @Override
        void setData(Object object, final int position) {
            super.setData(object, position);

            AlarmContent model = (AlarmContent) object;
            msgTv.setText(model.getContent());

            String time = DateUtil.LongFormatTime(model.getCreateTime());
            timeTv.setText(time);

            // Appends two apostrophes to the voice time, so 12 is shown as 12''.
            voiceLenthTv.setText(model.getVoiceTime() + "''");
            // When sending, the loading drawable starts animating and the length is hidden; the
            // cast needs frame_loading_new to be Animatable. The failed and success cases first
            // stop any running animation, guarded by instanceof because the current drawable may
            // be the static failure icon. A state outside 10 to 12 leaves the indicator as the
            // recycled row last had it.
            switch (model.getSendState()) {
                case STATE_SENDING:
                    voiceStateImg.setVisibility(View.VISIBLE);
                    voiceStateImg.setImageResource(R.drawable.frame_loading_new);
                    ((Animatable) voiceStateImg.getDrawable()).start();
                    voiceLenthTv.setVisibility(View.GONE);
                    break;
                case STATE_FAILED:
                    voiceStateImg.setVisibility(View.VISIBLE);
                    if (voiceStateImg.getDrawable() instanceof Animatable)
                        ((Animatable) voiceStateImg.getDrawable()).stop();
                    voiceStateImg.setImageResource(R.drawable.icn_send_failure);
                    voiceLenthTv.setVisibility(View.GONE);
                    break;
                case STATE_SUCCESS:
                    voiceStateImg.setVisibility(View.GONE);
                    if (voiceStateImg.getDrawable() instanceof Animatable)
                        ((Animatable) voiceStateImg.getDrawable()).stop();
                    voiceLenthTv.setVisibility(View.VISIBLE);
                    break;
            }

            // Side code 1002 marks voice clicks that come from right-side bubbles.
            if (!TextUtils.isEmpty(model.getAudioPath())) {
                contentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (onItemClickListener != null)
                            onItemClickListener.onVoiceClick(voiceAnimImg, 1002, position);
                    }
                });
            }
            contentLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onLongClick(view, position);
                    }
                    return false;
                }
            });
        }

    }

}

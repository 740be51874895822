/*
 * Feeds a RecyclerView with chat rows kept in one internal list of ItemModel, which replaceAll and
 * addAll fill and every binding reads. getItemViewType returns each model's own type.
 * onCreateViewHolder turns 1001 into a left-side holder and 1002 into a right-side holder, and
 * onBindViewHolder then calls setData on whichever holder was made. The left holder picks its
 * text, voice or titled-message views from the model's message type, while the right holder shows
 * a send-state icon or the voice length. Clicks and long clicks on rows go, with the row position,
 * to the single listener set through addItemClickListener.
 */
package com.gartevan.wecare.watch.chat;

import android.content.Context;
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

public class WeChatAdapter extends RecyclerView.Adapter<WeChatAdapter.BaseAdapter> {
    private Context mContext;
    /**
     * Created by the no-argument constructor, which the Context constructor also calls, so every
     * adapter starts with an empty list that is afterwards only cleared or appended to.
     */
    private ArrayList<ItemModel> dataList;

    /**
     * Send-state codes compared with ItemModel.getSendState() in the right holder; any other value
     * leaves the state icon and length label as a recycled row last had them.
     */
    public static final int STATE_FAILED = 11;//STATE_FAILED 失败
    public static final int STATE_SENDING = 10;//STATE_SENDING  正在发送
    public static final int STATE_SUCCESS = 12;//STATE_SUCCESS  发送成功

    public WeChatAdapter() {
        this.dataList = new ArrayList<>();
    }

    public WeChatAdapter(Context context) {
        this();
        this.mContext = context;
    }

    /**
     * Empties the list and copies the given items into it, so the adapter does not hold the
     * caller's list; a null or empty argument leaves the adapter empty. A full
     * notifyDataSetChanged follows because any row may have changed.
     */
    public void replaceAll(List<ItemModel> list) {
        dataList.clear();
        if (list != null && list.size() > 0) {
            dataList.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Appends at the end and announces only the new range: with 3 rows already shown and 2 added,
     * start is 3 and rows 3 and 4 are reported as inserted. A null argument does nothing.
     */
    public void addAll(ArrayList<ItemModel> list) {
        if (dataList != null && list != null) {
            int start = dataList.size();
            dataList.addAll(list);
            notifyItemRangeInserted(start, list.size());
        }
    }

    @Override
    public BaseAdapter onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseAdapter holder = null;
        switch (viewType) {
            case 1001:
                holder = new ChatLeftViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_left, parent, false));
                break;
            case 1002:
                holder = new ChatRightViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_right, parent, false));
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseAdapter holder, int position) {
        // Passes the model and its position; the holders capture this position in their click
        // listeners, so a click reports the position the row had when it was bound.
        holder.setData(dataList.get(position), position);
    }

    @Override
    public int getItemViewType(int position) {
        // The model's type doubles as the view type, so it has to be 1001 or 1002 for
        // onCreateViewHolder to build a holder.
        return dataList.get(position).getType();
    }

    @Override
    public int getItemCount() {
        return (dataList != null ? dataList.size() : 0);
    }

    /**
     * Common holder type for the adapter; its empty setData lets onBindViewHolder call setData
     * without knowing the subclass. It is an inner class so subclasses can reach the adapter's
     * onItemClickListener field.
     */
    public class BaseAdapter extends RecyclerView.ViewHolder {
        public BaseAdapter(View itemView) {
            super(itemView);
        }

        void setData(Object object, int position) {
        }
    }

    /**
     * Holder for chat_left rows; besides plain text and voice views it has a titled message block
     * (title, content and a view link) shared by several message types.
     */
    private class ChatLeftViewHolder extends BaseAdapter {
        private ImageView voiceAnimImg;
        private View voiceLayout;
        private View contentLayout;
        private TextView msgTv;
        private ImageView ic_user;
        private TextView timeTv;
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
        void setData(Object data, final int position) {
            super.setData(data, position);
            final ItemModel model = (ItemModel) data;
            // Text and time are set before the switch; several branches then hide msgTv or
            // overwrite its text.
            msgTv.setText(model.getContent());
            timeTv.setText(DateUtil.LongFormatTime(model.getTime()));
            // Every branch sets the visibility of msgTv, voiceLayout and msgLayout, because a
            // recycled holder keeps whatever visibility the previous row left.
            switch (model.getMessageType()) {
                case 2:
                    msgTv.setVisibility(View.GONE);
                    voiceLayout.setVisibility(View.GONE);
                    msgLayout.setVisibility(View.VISIBLE);
                    msgViewTv.setVisibility(View.VISIBLE);
                    msgTitleTv.setText("区域报警");
                    msgContentTv.setText(model.getContent());
                    msgViewTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            // The message type goes into the view's tag so the single
                            // onRegionClick callback can tell type 2 from type 12.
                            v.setTag(model.getMessageType());
                            onItemClickListener.onRegionClick(v, position);
                        }
                    });
                    break;
                // Only the voice area is shown; playback is started through the contentLayout
                // click wired after the switch.
                case 7:
                    msgTv.setVisibility(View.GONE);
                    msgLayout.setVisibility(View.GONE);
                    voiceLayout.setVisibility(View.VISIBLE);
                    break;
                case 6:
                    voiceLayout.setVisibility(View.GONE);
                    msgLayout.setVisibility(View.GONE);
                    msgTv.setVisibility(View.VISIBLE);
                    msgTv.setText("您有一条照片上传了！");
                    break;
                // Same titled block as type 2 but with the view link hidden, so no click is
                // offered for it.
                case 11:
                    msgTv.setVisibility(View.GONE);
                    voiceLayout.setVisibility(View.GONE);
                    msgLayout.setVisibility(View.VISIBLE);
                    msgViewTv.setVisibility(View.GONE);
                    msgTitleTv.setText("低电报警");
                    msgContentTv.setText(model.getContent());
                    break;
                case 12:
                    msgTv.setVisibility(View.GONE);
                    voiceLayout.setVisibility(View.GONE);
                    msgLayout.setVisibility(View.VISIBLE);
                    msgViewTv.setVisibility(View.VISIBLE);
                    msgTitleTv.setText("SOS报警");
                    msgContentTv.setText(model.getContent());
                    msgViewTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            v.setTag(model.getMessageType());
                            onItemClickListener.onRegionClick(v, position);
                        }
                    });
                    break;
                default:
                    voiceLayout.setVisibility(View.GONE);
                    msgLayout.setVisibility(View.GONE);
                    msgTv.setVisibility(View.VISIBLE);
                    msgTv.setText("其他报警");
                    break;
            }
            // The content-area click is wired only when the model has a file path, and the else
            // branch clears a listener a recycled holder may still carry. The click hands over the
            // voice animation image and 1001 so the receiver knows which side was tapped.
            if (!TextUtils.isEmpty(model.getFilepath())) {
                contentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        if (onItemClickListener != null) {
                            onItemClickListener.onVoiceClick(voiceAnimImg, 1001, position);
                        }
                    }
                });
            } else {
                contentLayout.setOnClickListener(null);
            }
            // Returning false leaves the long press unconsumed, so Android may still deliver a
            // normal click when the finger lifts.
            contentLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(final View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onLongClick(v, position);
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Holder for chat_right rows, which adds a send-state image and a voice length label.
     */
    private class ChatRightViewHolder extends BaseAdapter {
        private ImageView voiceAnimImg;
        private ImageView voiceStateImg;
        private View voiceLayout;
        private View contentLayout;
        private TextView msgTv;
        private ImageView ic_user;
        private TextView timeTv;
        private TextView voiceLenthTv;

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
        void setData(Object data, final int position) {
            super.setData(data, position);
            final ItemModel model = (ItemModel) data;
            msgTv.setText(model.getContent());
            timeTv.setText(DateUtil.LongFormatTime(model.getTime()));
            // Two apostrophes are appended to the voice time, e.g. 5 becomes 5''.
            voiceLenthTv.setText(model.getVoiceTime() + "''");
            // Sending shows the loading drawable and starts it; the cast requires
            // frame_loading_new to produce an Animatable drawable.
            if (model.getSendState() == STATE_SENDING) {
                voiceStateImg.setVisibility(View.VISIBLE);
                voiceStateImg.setImageResource(R.drawable.frame_loading_new);
                ((Animatable) voiceStateImg.getDrawable()).start();
                voiceLenthTv.setVisibility(View.GONE);
            } else if (model.getSendState() == STATE_FAILED) {
                voiceStateImg.setVisibility(View.VISIBLE);
                if (voiceStateImg.getDrawable() instanceof Animatable)
                    ((Animatable) voiceStateImg.getDrawable()).stop();
                voiceStateImg.setImageResource(R.drawable.icn_send_failure);
                voiceLenthTv.setVisibility(View.GONE);
            } else if (model.getSendState() == STATE_SUCCESS) {
                voiceStateImg.setVisibility(View.GONE);
                if (voiceStateImg.getDrawable() instanceof Animatable)
                    ((Animatable) voiceStateImg.getDrawable()).stop();
                voiceLenthTv.setVisibility(View.VISIBLE);
            }
            // Same file-path check as the left holder, but the click reports 1002 with the voice
            // animation image.
            if (!TextUtils.isEmpty(model.getFilepath())) {
                contentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        if (onItemClickListener != null) {
                            onItemClickListener.onVoiceClick(voiceAnimImg, 1002, position);
                        }
                    }
                });
            }
            contentLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(final View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onLongClick(v, position);
                    }
                    return false;
                }
            });
        }
    }

    /**
     * One listener shared by every holder; the click callbacks read this field when clicked, so
     * setting it after rows are bound still takes effect.
     */
    private onItemClickListener onItemClickListener;

    public void addItemClickListener(onItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /**
     * onVoiceClick receives the voice animation image and the holder's view-type number (1001
     * left, 1002 right); onRegionClick receives the clicked link with the message type in its tag.
     */
    public interface onItemClickListener {
        void onVoiceClick(ImageView voiceImg, int type, int position);

        void onLongClick(View v, int position);

        void onRegionClick(View v, int position);
    }
}

/*
 * Binds contacts to list rows showing name, phone and two buttons, and forwards button presses
 * with the row position to one OnClickDeleteListener. It holds the caller's list reference rather
 * than a copy, so update is needed only when the caller switches to a new list. Row 0 hides its
 * modify and delete buttons.
 */
package com.gartevan.wecare.watch.telephonebook;

import android.content.Context;
import android.data.entity.ContactBean;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.gartevan.wecare.R;

import java.util.List;

public class TelephoneBookAdapter extends BaseAdapter {
    private Context context;
    private List<ContactBean> mDataList;

    public TelephoneBookAdapter(Context context, List<ContactBean> mDataList) {
        this.context = context;
        this.mDataList = mDataList;
    }

    /**
     * Stores the given reference; the activity passes its own mDataList, so its in-place edits
     * appear after notifyDataSetChanged.
     */
    public void update(List<ContactBean> mDataList) {
        this.mDataList = mDataList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable across removals.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        Holder holder;
        // A new row is inflated only when no recycled view is offered; its child views are cached
        // in a Holder stored as the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_telephone_book, null);
            holder = new Holder();
            holder.nickname_tv = (TextView) convertView.findViewById(R.id.nickname_tv);
            holder.phone_number_tv = (TextView) convertView.findViewById(R.id.phone_number_tv);
            holder.modify_butt = (Button) convertView.findViewById(R.id.modify_butt);
            holder.delete_butt = (Button) convertView.findViewById(R.id.delete_butt);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // Row 0 keeps its buttons INVISIBLE, holding their space, so the first contact can be
        // neither edited nor deleted here; other rows reset both to VISIBLE because recycled views
        // may come from row 0.
        if (mDataList != null && mDataList.size() > 0) {
            if (position == 0) {
                holder.modify_butt.setVisibility(View.INVISIBLE);
                holder.delete_butt.setVisibility(View.INVISIBLE);
            } else {
                holder.modify_butt.setVisibility(View.VISIBLE);
                holder.delete_butt.setVisibility(View.VISIBLE);
            }

            ContactBean bean = mDataList.get(position);
            // Only the value is wrapped in a black font tag, so the label keeps the TextView's own
            // color.
            String htmlStr = "昵称 : <font color='#000000'>" + bean.getName() + "</font>";
            holder.nickname_tv.setText(Html.fromHtml(htmlStr));
            htmlStr = "号码 : <font color='#000000'>" + bean.getPhoneNumber() + "</font>";
            holder.phone_number_tv.setText(Html.fromHtml(htmlStr));
        }

        // Listeners are set again on every bind so a recycled row reports its current position.
        holder.delete_butt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDeleteClick(position);
                }
            }
        });

        holder.modify_butt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onModifyClick(position);
                }
            }
        });

        return convertView;
    }

    class Holder {
        TextView nickname_tv, phone_number_tv;
        Button modify_butt, delete_butt;
    }

    /**
     * Single receiver for delete and modify presses; both buttons check it for null before
     * calling.
     */
    OnClickDeleteListener listener;

    public void setOnClickDeleteListener(OnClickDeleteListener listener) {
        this.listener = listener;
    }

    interface OnClickDeleteListener {

        void onDeleteClick(int position);

        void onModifyClick(int position);
    }
}

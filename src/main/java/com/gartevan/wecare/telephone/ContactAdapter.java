/*
 * Backs a contact grid or list with one cell per contact plus one trailing "add" cell. The adapter
 * owns a swappable list reference and one optional click listener. Each cell's bind step picks
 * between the add-tile styling and a contact-name styling. Clicks and long clicks are passed to
 * the listener together with the cell position, so the caller can tell the add tile from a
 * contact.
 */
package com.gartevan.wecare.telephone;

import android.content.Context;
import android.data.entity.ContactBean;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gartevan.wecare.R;

import java.util.List;

public class ContactAdapter extends BaseAdapter {

    List<ContactBean> listItems;
    Context context;
    /**
     * May stay null. It is checked inside each handler at click time, so it can be set after cells
     * are already shown.
     */
    AddOnClickListener listener;

    /**
     * Replaces the list reference rather than copying it, then asks the view to rebind every
     * visible cell.
     */
    public void update(List<ContactBean> beanList) {
        listItems = beanList;
        notifyDataSetChanged();
    }

    public ContactAdapter(List<ContactBean> listItems, Context context) {
        this.listItems = listItems;
        this.context = context;

    }

    @Override
    public int getCount() {
        // The extra slot is the add tile. For example, 3 contacts give a count of 4, and position
        // 3 is the tile.
        return listItems.size() + 1;
    }

    @Override
    public Object getItem(int i) {
        return listItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        Holder holder;
        if (view == null) {
            view =
                    LayoutInflater.from(context).inflate(R.layout.item_contact, null);

            holder = new Holder();
            holder.contactTv = (TextView) view.findViewById(R.id.contact_name);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }
        // Recycled views can move between the tile and contact roles. Each branch therefore resets
        // the text, background, click listener and long-click listener, so no old state carries
        // over.
        if (position == listItems.size()) {
            holder.contactTv.setText("");
            holder.contactTv.setBackgroundResource(R.drawable.btn_add_contact);
            holder.contactTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // For the tile, position equals listItems.size(). This is how the listener
                        // recognises an "add" click.
                        listener.onClick(v, position);
                    }
                }
            });
            holder.contactTv.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Returning false leaves long clicks on the tile unconsumed.
                    return false;
                }
            });
        } else {
            holder.contactTv.setText(listItems.get(position).getName());
            holder.contactTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(v, position);
                    }
                }
            });
            holder.contactTv.setBackgroundResource(R.drawable.img_circle_bg);
            holder.contactTv.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (listener != null) {
                        // The listener's return value decides whether the long click is consumed.
                        return listener.onLongClick(view, position);
                    }
                    return false;
                }
            });
        }


        return view;
    }

    public void setAddOnClickListener(AddOnClickListener l) {
        this.listener = l;
    }

    /**
     * Caches the name view in the row's tag so recycled rows skip findViewById.
     */
    class Holder {

        TextView contactTv;
    }

    public interface AddOnClickListener {
        void onClick(View view, int position);

        boolean onLongClick(View view, int position);
    }
}

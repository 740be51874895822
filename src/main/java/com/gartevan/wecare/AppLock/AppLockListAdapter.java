package com.gartevan.wecare.AppLock;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.gartevan.wecare.ApplicationManager.AppMangerBean;
import com.gartevan.wecare.R;
import com.gartevan.wecare.utils.AsyncImageLoader;
import com.gartevan.wecare.utils.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the device's apps, each with a lock toggle. Toggle taps are sent to the supplied handler.
 */
public class AppLockListAdapter extends BaseAdapter {

    private Context context = null;
    private AsyncImageLoader imgLoader = null;
    private LayoutInflater inflater = null;
    private List<AppMangerBean.AppsEntity> apkList = new ArrayList<>();
    ViewHolder mHolder = null;

    private Handler handler;

    public AppLockListAdapter(Context context, List<AppMangerBean.AppsEntity> lablesList, Handler handler) {
        this.context = context;
        this.apkList = lablesList;
        this.handler = handler;
        inflater = LayoutInflater.from(context);
        imgLoader = AsyncImageLoader.getInstance(context);
    }

    /* 通知数据的改变 */
    public void notifyData(List<AppMangerBean.AppsEntity> lablesList) {
        // Replaces the list reference and then redraws.
        this.apkList = lablesList;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Same as apkList.size(), because a size is never negative.
        return apkList.size() > 0 ? apkList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Items are not exposed through getItem or getItemId. Callers use the position instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        // Reuses the holder stored in the view's tag. Otherwise it inflates a new row and tags it.
        if (convertView != null && convertView.getTag() != null) {
            mHolder = (ViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.app_lock_item, null, false);
            mHolder = new ViewHolder(convertView);
            convertView.setTag(mHolder);
        }
        AppMangerBean.AppsEntity apkInfo = apkList.get(position);

        String iconPath = apkInfo.getLogo();
        String apkName = apkInfo.getName();
        String apkGroup = apkInfo.getGroup();
        String apksize = apkInfo.getSize();

        if (!TextUtils.isEmpty(apksize))
            apksize = Tools.FormetFileSize(Long.valueOf(apksize));

        String apkVersion = apkInfo.getEdition();

        Glide.with(context)
                .load(iconPath)
                .placeholder(R.drawable.app_manager_icon_deful).into(mHolder.mIcon);

        mHolder.mAppName.setText(apkName);
        String valid = apkList.get(position).getValid();
        // "1" shows the toggle as on and "0" as off. Any other value sets no background.
        if (valid.equals("1"))
            mHolder.mAppLockState.setBackgroundResource(R.drawable.btn_on);
        if (valid.equals("0"))
            mHolder.mAppLockState.setBackgroundResource(R.drawable.btn_off);
        // The anonymous listener needs a final local reference to the holder.
        final ViewHolder holder = mHolder;
        mHolder.mAppLockState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The message's what field is the row position and its obj is the toggle button.
                // The listener is replaced on each bind, so a recycled row reports its current
                // position.
                handler.obtainMessage(position, holder.mAppLockState).sendToTarget();
            }
        });


        return convertView;
    }

    static class ViewHolder {
        @Bind(R.id.app_lock_state)
        Button mAppLockState;
        @Bind(R.id.app_name)
        TextView mAppName;
        @Bind(R.id.icon)
        ImageView mIcon;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}

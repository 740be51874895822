/*
 * Shows a list of apps, one row each, with icon, name, group, formatted size, version and a state
 * button, and reports button taps to the Handler given at construction. notifyData swaps the list.
 * getView reads entries straight from the list by position and reuses row views through a
 * ViewHolder kept in each view's tag. Each entry's state string chooses both the button's look and
 * which message a tap sends, so whoever owns the Handler must update states and refresh the list.
 */
package com.gartevan.wecare.ApplicationManager;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.gartevan.wecare.R;
import com.gartevan.wecare.utils.AsyncImageLoader;
import com.gartevan.wecare.utils.Tools;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class AppMangerListAdapter extends BaseAdapter{

	private Context context = null;
	private AsyncImageLoader imgLoader = null;
	private LayoutInflater inflater = null;
	private List<AppMangerBean.AppsEntity> apkList = new ArrayList<>();
	ViewHolder mHolder = null;
	private Handler handler;


	/**
	 * The caller's list reference itself is kept, so changes the caller makes to it show up on the
	 * next notifyDataSetChanged.
	 */
	public AppMangerListAdapter(Context context,List<AppMangerBean.AppsEntity> apkList,Handler handler) {
		this.context = context;
		this.handler = handler;
		this.apkList = apkList;
		inflater = LayoutInflater.from(context);
		imgLoader = AsyncImageLoader.getInstance(context);
	}


	public void notifyData(List<AppMangerBean.AppsEntity> apkList) {
		this.apkList = apkList;
		notifyDataSetChanged();
	}


	@Override
	public int getCount() {
		return apkList.size() > 0 ? apkList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position, because getView reads rows from apkList directly.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		// A view whose tag is already a ViewHolder is reused as it is. Otherwise the row layout is
		// inflated without a parent, and its holder is stored in the tag for later reuse.
		if (convertView != null && convertView.getTag() != null) {
			mHolder = (ViewHolder) convertView.getTag();
		} else {
			convertView = inflater.inflate(R.layout.app_manger_item, null, false);
			mHolder = new ViewHolder(convertView);
			convertView.setTag(mHolder);
		}

		final AppMangerBean.AppsEntity apkInfo = apkList.get(position);

		String iconPath = apkInfo.getLogo();
		String apkName = apkInfo.getName();
		String type = apkInfo.getGroup();

		String sizeStr = apkInfo.getSize();
		// A blank or null size shows "0". Otherwise the text must parse as a long before
		// Tools.FormetFileSize formats it, because Long.valueOf throws on anything else and this
		// step sits outside the try.
		String size = "0";
		if (!TextUtils.isEmpty(sizeStr)){
			size = Tools.FormetFileSize(Long.valueOf(sizeStr));
		}
		String version = apkInfo.getEdition();

		 Glide.with(context).load(iconPath)
				.placeholder(R.drawable.app_manager_icon_deful)
				 .into(mHolder.mIcon);
		mHolder.mAppName.setText(apkName);
		mHolder.mType.setText(type);
		mHolder.mSize.setText(size);
		mHolder.mVersion.setText("版本"+version);

		try {
			// Both color lists are parsed from XML on every getView call. A parse failure, or a
			// null state in the switch below, lands in the catch and leaves the button's look as
			// it was.
			XmlPullParser parser = context.getResources().getXml(R.drawable.app_manger_txt_bg);
			XmlPullParser parser2 = context.getResources().getXml(R.drawable.app_manger_txt_bg2);
			ColorStateList colorState = ColorStateList.createFromXml(context.getResources(), parser);
			ColorStateList colorState2 = ColorStateList.createFromXml(context.getResources(), parser2);

			// States 1 and 4 use the second background and color list, and states 2 and 3 use the
			// first. States 3 and 4 also set the selected flag. Any other code changes nothing.
			switch (apkInfo.getState()) {

			case "1"://卸载

				mHolder.mState.setBackgroundResource(R.drawable.app_item_btn_bg2);
				mHolder.mState.setTextColor(colorState2);
				mHolder.mState.setSelected(false);
				mHolder.mState.setText("卸载");
				break;
			case "2"://下载

				mHolder.mState.setBackgroundResource(R.drawable.app_item_btn_bg);
				mHolder.mState.setTextColor(colorState);
				mHolder.mState.setSelected(false);
				mHolder.mState.setText("下载");
				break;
			case "3"://下载中

				mHolder.mState.setBackgroundResource(R.drawable.app_item_btn_bg);
				mHolder.mState.setTextColor(colorState);
				mHolder.mState.setSelected(true);
				mHolder.mState.setText("下载安装中");
				break;
			case "4"://卸载中

				mHolder.mState.setBackgroundResource(R.drawable.app_item_btn_bg2);
				mHolder.mState.setTextColor(colorState2);
				mHolder.mState.setSelected(true);
				mHolder.mState.setText("卸载中");
				break;
			}
		} catch (Exception e){
			e.printStackTrace();
		}

		mHolder.mState.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only states 1 and 2 send a message, each carrying the entry as obj: state 1
				// sends what=2 and state 2 sends what=1. States 3 and 4 send nothing, but every
				// tap still redraws the list.
				switch (apkInfo.getState()) {
				case "1"://卸载
					handler.obtainMessage(2,apkInfo).sendToTarget();
					break;
				case "2"://下载
					handler.obtainMessage(1,apkInfo).sendToTarget();
					break;
				default:
					break;
				}

				notifyDataSetChanged();
			}
		});

		return convertView;
	}

	/**
	 * ButterKnife.bind in the constructor fills all seven view fields from the row passed in.
	 */
	static class ViewHolder {
		@Bind(R.id.icon)
		ImageView mIcon;
		@Bind(R.id.state)
		TextView mState;
		@Bind(R.id.app_name)
		TextView mAppName;
		@Bind(R.id.type)
		TextView mType;
		@Bind(R.id.size)
		TextView mSize;
		@Bind(R.id.version)
		TextView mVersion;

		@Bind(R.id.app_state_lyt)
		RelativeLayout mAppmStateLyt;

		ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
	}

}

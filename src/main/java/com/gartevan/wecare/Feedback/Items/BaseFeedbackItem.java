/*
 * Builds and caches the chat-style row view for one feedback message. The model set with setObject
 * decides everything: type "1" selects the left layout and the reply timestamp, and any other type
 * selects the right layout and the suggestion timestamp. setObject must run before the first
 * getView, which reads the model; the handler set through setMsgHandler is stored for subclasses.
 */
package com.gartevan.wecare.Feedback.Items;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartevan.wecare.Feedback.FeedbackDetailItem;
import com.gartevan.wecare.R;
import com.gartevan.wecare.utils.Tools;

public class BaseFeedbackItem{
	protected Context mContext;
	protected LayoutInflater mInflater;
	protected final String TAG = getClass().getSimpleName();
	protected View convertView;
	protected ImageView img_head;//头像
	protected TextView txt_name,txt_date,txt_content;
	protected FrameLayout layout_content;
	protected FeedbackDetailItem mModelObj;
	protected Handler mHandler;
	public static final int HOMEITEM_CLICK_HEAD = 1001;
	public static final int HOMEITEM_CLICK_FUN = 1002;
	public static final int HOMEITEM_CONTENT = 1003;
	
	
	public BaseFeedbackItem(Context context){
		mContext = context;
		this.mInflater = LayoutInflater.from(this.mContext);
	}
	
	public void setMsgHandler(Handler h){
		this.mHandler = h;
	}
	
	public void setObject(FeedbackDetailItem object){
		this.mModelObj = object;
	}
	
	/**
	 * Inflates and fills the view only on the first call; later calls return the cached view
	 * unchanged, even if setObject has since given a different model.
	 */
	public View getView(){
		if(convertView == null){
			if("1".equals(mModelObj.getType())){
				convertView = mInflater.inflate(R.layout.dynamic_item_left, null);
			}else{
				convertView = mInflater.inflate(R.layout.dynamic_item_right, null);
			}
			txt_date = (TextView) convertView.findViewById(R.id.txt_item_date);
			img_head = (ImageView) convertView.findViewById(R.id.img_head);
			txt_name = (TextView) convertView.findViewById(R.id.txt_name);
			layout_content = (FrameLayout) convertView.findViewById(R.id.layout_content);
			txt_content = (TextView) convertView.findViewById(R.id.txt_item_msg);
			
			txt_date.setVisibility(View.VISIBLE);
			if("1".equals(mModelObj.getType())){
				update_time = mModelObj.getReplyTimeStamp();
			}else{
				update_time = mModelObj.getSuggestTimeStamp();
			}
			// An empty or null timestamp leaves the date blank; otherwise Long.parseLong throws
			// NumberFormatException for non-numeric text, and the epoch value is formatted as
			// yyyy-MM-dd HH:mm:ss.
			if(!TextUtils.isEmpty(update_time)){
				String timeStr = Tools.dateToStr(Long.valueOf(Long.parseLong(update_time)), "yyyy-MM-dd HH:mm:ss");
				txt_date.setText(timeStr);
			}else{
				txt_date.setText("");
			}
			txt_content.setText(mModelObj.getContent());
		}
		return convertView;
	}
	/**
	 * Holds the timestamp chosen during the first inflation; getView reads it straight after
	 * writing it.
	 */
	String update_time = "";
	
}

/*
 * Lists ApkInfo entries as rows with an icon, name, download count, grade image and install or
 * uninstall button. When hasNext is true, one extra footer row follows the apps. notifyData swaps
 * the list and hasNext and redraws. Drawing the footer while hasNext is true calls
 * mMarketModel.loadAppData, so reaching the end of the list requests more data. Button clicks go
 * to the activity, which can read the position and state tags set on the button.
 */
package com.gartevan.wecare.adpater;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartevan.wecare.BaseMarketActivity;
import com.gartevan.wecare.R;
import com.gartevan.wecare.model.ApkInfo;
import com.gartevan.wecare.model.MarketModel;
import com.gartevan.wecare.utils.AppConstants;
import com.gartevan.wecare.utils.AppUtils;
import com.gartevan.wecare.utils.AsyncImageLoader;

import java.util.ArrayList;

public class AppListAdapter extends BaseAdapter{

	private BaseMarketActivity mActivity=null;
	private AsyncImageLoader imgLoader=null;
	private LayoutInflater inflater=null;
	private ArrayList<ApkInfo> apkList=new ArrayList<ApkInfo>();
	/**
	 * State tag stored under R.string.tag_state: 10 when the package is not installed, so the
	 * button shows install, and 11 when it is installed.
	 */
	private final int TAG_STATE_INSTALL=10;
	private final int TAG_STATE_UNINSTALL=11;
	private boolean hasNext=false;
	private AppUtils appUtils=null;
	private MarketModel mMarketModel=null;;
	public AppListAdapter(BaseMarketActivity mActivity,MarketModel mMarketModel){
		this.mActivity=mActivity;
		this.mMarketModel=mMarketModel;
		inflater=LayoutInflater.from(mActivity);
		appUtils=AppUtils.getAppUtilInstance(mActivity);
		imgLoader=AsyncImageLoader.getInstance(mActivity);
	}
	
	/**
	 * Stores the caller's list by reference. A null list would throw in getCount.
	 */
	public void notifyData(ArrayList<ApkInfo> apkList,boolean hasNext){
		this.apkList=apkList;
		this.hasNext=hasNext;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		int size= apkList.size();
		// The extra slot is the footer. For example, 20 apps with hasNext give a count of 21, and
		// position 20 is the footer.
		return hasNext?(size+1):size;
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	/**
	 * Shared field reused by each getView call. It is copied into the final local holder so the
	 * image callback keeps its own row's holder.
	 */
	ViewHolder mHolder=null;
	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		if(position<apkList.size()){
			// Footer views are inflated without a tag, so a recycled footer is recognized by its
			// null tag and replaced with a fresh app row.
			if(convertView==null||convertView.getTag()==null){
				mHolder=new ViewHolder();
				convertView=inflater.inflate(R.layout.it_app, null,false);
				mHolder.iconImg=(ImageView)convertView.findViewById(R.id.icon);
				mHolder.appNameTv=(TextView)convertView.findViewById(R.id.app_name);
				mHolder.appDownloadCountTv=(TextView)convertView.findViewById(R.id.app_download_count);
				mHolder.levelImg=(ImageView)convertView.findViewById(R.id.app_level);
				mHolder.appOneWordTv=(TextView)convertView.findViewById(R.id.app_one_world);
				mHolder.appInstallTv=(TextView)convertView.findViewById(R.id.app_operation);
				convertView.setTag(mHolder);
			}else{
				mHolder=(ViewHolder) convertView.getTag();
			}
			ApkInfo apkInfo=apkList.get(position);
			String iconPath=apkInfo.getSoftwarePicSmall();
			String apkName=apkInfo.getSoftwareName();
			apkInfo.getSoftwarePackageName();
			int downloadCount=apkInfo.getSoftwareDownloadNumVirtual();
			int grade=apkInfo.getSoftwareGrade();
			String oneWord=apkInfo.getSoftwareWord();
			final ViewHolder holder=mHolder;
			// Handles both a bitmap returned at once and a bitmap delivered later through
			// imageLoaded. Only non-null images are applied.
			Bitmap iconImg=imgLoader.loadDrawable(iconPath, AppConstants.FILE_PHOTO_PATH, true, new AsyncImageLoader.ImageCallback() {
				
				@Override
				public void imageLoaded(Bitmap image, String imageUrl) {
					if(image!=null){
						holder.iconImg.setImageBitmap(image);
					}
				}
			});
			if(iconImg!=null){
				mHolder.iconImg.setImageBitmap(iconImg);
			}
			mHolder.appNameTv.setText(apkName);
			mHolder.appDownloadCountTv.setText(mActivity.getString(R.string.app_download_count, downloadCount));
			mHolder.appOneWordTv.setText(oneWord);
			mHolder.levelImg.setImageResource(AppUtils.getAppGrade(grade));
			mHolder.appInstallTv.setTag(R.string.tag_position, position);
			// The installed check by package name chooses both the button label and the state tag
			// the activity reads.
			boolean installed=appUtils.checkApkExist(apkInfo.getSoftwarePackageName());
			mHolder.appInstallTv.setTag(R.string.tag_state, installed?TAG_STATE_UNINSTALL:TAG_STATE_INSTALL);
			mHolder.appInstallTv.setText(installed?R.string.app_state_uninstall:R.string.app_state_install);
			mHolder.appInstallTv.setOnClickListener(mActivity);
		}else{
			// The footer is inflated on every call and never taken from convertView.
			convertView=LayoutInflater.from(mActivity).inflate(R.layout.foot_view, null);
			LinearLayout loadLyt=(LinearLayout)convertView.findViewById(R.id.myloading);
			if(!hasNext){
				loadLyt.setVisibility(View.GONE);
			}else{
				loadLyt.setVisibility(View.VISIBLE);
				Log.e("-----------", "--------------------------------");
				// Requested every time the footer is drawn while hasNext is true.
				mMarketModel.loadAppData();
			}
		}
		return convertView;
	}

	public class ViewHolder{
		ImageView iconImg;
		TextView appNameTv;
		TextView appDownloadCountTv;
		ImageView levelImg;
		TextView appOneWordTv;
		TextView appInstallTv;
	}

}

/*
 * Hosts two child activities, PhotographWatchActivity and VideoWatchActivity, as swipeable pages
 * under a row of tab titles from a string array, reusing the remote_listen layout. Tab taps and
 * page swipes both go through select, which colours the active title and moves the pager. A bar
 * under the titles follows the swipe through left padding on its container. onCreate loads the
 * title array first, because the bar width and tab widths divide the screen width by its length.
 */
package com.gartevan.wecare.remote;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityGroup;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.gartevan.wecare.PhotographWatchActivity;
import com.gartevan.wecare.R;
import com.gartevan.wecare.VideoWatchActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

@TargetApi(11)
public class RemoteWatchActivity extends ActivityGroup implements View.OnClickListener {
	ImageButton back;
	TextView title;
	private LinearLayout linearLayout;
	private RadioGroup radioGroup;
	private ArrayList<View> pageViews;
	private ViewPager viewPager;
	private ArrayList<TextView> textViews;
	private String[] array = null;
	/**
	 * Screen width in pixels, shared by the bar width and by the scroll offset in onPageScrolled.
	 */
	int mScreenWidth;
	LinearLayout mIndicator = null;
	View indicator = null;

	/**
	 * Each child is started under its own id in the local activity manager, and its decor view
	 * becomes a page; the page order must match the titles in remote_watch_array.
	 */
	void InItView() {
		pageViews = new ArrayList<View>();
		
		View viewpaper_1 = getLocalActivityManager().startActivity("viewpaper_1", new Intent(RemoteWatchActivity.this, PhotographWatchActivity.class)).getDecorView();
		View viewpaper_2 = getLocalActivityManager().startActivity("viewpaper_2", new Intent(RemoteWatchActivity.this, VideoWatchActivity.class)).getDecorView();
		pageViews.add(viewpaper_1);
		pageViews.add(viewpaper_2);
	}

	/**
	 * Adds one equal-width RadioButton per title to radioGroup; onCreate does not call this
	 * method.
	 */
	void InItTitle() {
		RadioButton rbtn;
		int Width = getWindowManager().getDefaultDisplay().getWidth()/array.length;
		for(int i=0;i<array.length;i++){
			rbtn= new RadioButton(this, null);
			rbtn.setText(array[i]);
			rbtn.setWidth(Width);
			rbtn.setHeight(70);
			rbtn.setGravity(Gravity.CENTER);
			radioGroup.addView(rbtn);
		}
	}

	void initTextView() {
		TextView textView;
		textViews = new ArrayList<TextView>();
		int Width = getWindowManager().getDefaultDisplay().getWidth()/array.length;
		for(int i=0;i<array.length;i++){
			textView = new TextView(this);
			textView.setText(array[i]);
			textView.setTextSize(18.0f);
			textView.setWidth(Width);
			textView.setHeight(60);
			textView.setGravity(Gravity.CENTER);
		    textView.setSingleLine(true);
		    textView.setEllipsize(TextUtils.TruncateAt.END);
		    textView.setPadding(10, 10, 10, 10);
			// The id equals the tab index, so onClick can pass it straight to select as a page
			// number.
			textView.setId(i);
			textView.setOnClickListener(this);
			textViews.add(textView);
			linearLayout.addView(textView);
		}		
	}
	
	@SuppressLint("ResourceAsColor")
	public void select(int id) {
        for(int i=0;i<array.length;i++){
        	if(id==i){
        		textViews.get(i).setTextColor(getResources().getColor(R.color.text_color_tab_dark));
        		viewPager.setCurrentItem(i);
        	}else{
        		textViews.get(i).setTextColor(Color.WHITE);
        	}
        }
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.remote_listen);
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
        mScreenWidth = dm.widthPixels;
		
		back = (ImageButton) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.title);
		title.setText(R.string.remote_watch);
		back.setOnClickListener(this);
		array = this.getResources().getStringArray(R.array.remote_watch_array);
		mIndicator = (LinearLayout) findViewById(R.id.header_indicator);
		indicator = findViewById(R.id.indicator);
		// The bar is sized to one tab's width and 4 pixels high; an empty title array would make
		// the division throw ArithmeticException.
		ViewGroup.LayoutParams mLp = indicator.getLayoutParams();
        if (mLp == null) {
        	mLp = new ViewGroup.LayoutParams(mScreenWidth/array.length, 4);
        } else {
        	mLp.width = mScreenWidth/array.length;
        	mLp.height = 4;
        }
        indicator.setLayoutParams(mLp);
		linearLayout=(LinearLayout) findViewById(R.id.linearlayout);
		viewPager = (ViewPager) findViewById(R.id.viewpaper);
		initTextView();
		// This runs before the pager has an adapter, so at first only the tab colours change.
		select(0);
		InItView();
		
		viewPager.setAdapter(new PagerAdapter() {

			@Override
			public int getCount() {
				return pageViews.size();
			}

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				// Pages are the views themselves, so a page matches its key by identity.
				return arg0 == arg1;
			}

			public int getItemPosition(Object object) {
				return super.getItemPosition(object);
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(pageViews.get(position));
			}

			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(pageViews.get(position));
				return pageViews.get(position);
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int id) {
				select(id);
			}

			@Override
			public void onPageScrolled(int id, float arg1, int arg2) {
				// With width 1080 and 2 tabs, page 0 at offset 0.5 gives (int)(540)/2 + 0 = 270,
				// half of the 540-pixel bar's travel to the second tab.
				int nPadingLeft = (int) (mScreenWidth * arg1)/array.length
						+ mScreenWidth * id/array.length;
				mIndicator.setPadding(nPadingLeft, 0, 0, 0);
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}



	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	/**
	 * Back is finished on key release and consumed, so that event does not go on to the superclass
	 * dispatch.
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP) {
			finish();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		default:
			// Any id other than back is a tab index set in initTextView.
			select(v.getId());
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The analytics pause and resume calls are paired so that each visible period of this
		// screen is timed.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}

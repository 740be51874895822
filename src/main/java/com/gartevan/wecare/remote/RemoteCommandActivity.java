/*
 * Hosts three activities (lock phone, sleep/wake, shutdown) as ViewPager pages, with a row of tab
 * labels above and a sliding indicator bar. onCreate loads the tab titles, sizes the indicator to
 * one tab width and builds the labels. It then starts the hosted activities through the local
 * activity manager and gives their decor views to the pager adapter. Tab clicks and page swipes
 * both go through select, while scrolling shifts the indicator by padding its container.
 */
package com.gartevan.wecare.remote;

import android.annotation.SuppressLint;
import android.app.ActivityGroup;
import android.content.Intent;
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

import com.gartevan.wecare.LockPhoneActivity;
import com.gartevan.wecare.R;
import com.gartevan.wecare.ShutdownActivity;
import com.gartevan.wecare.SleepWakeActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 远程命令
 *
 */
public class RemoteCommandActivity extends ActivityGroup implements View.OnClickListener {
	ImageButton back;
	TextView title;
	int mScreenWidth;
	
	/**
	 * Tab titles from a resource array; its length sets the tab count and divides the screen
	 * width, so it must be loaded before any sizing and must not be empty.
	 */
	private String[] array = null; 
	LinearLayout mIndicator = null;
	View indicator = null;
	
    /**
     * One decor view per hosted activity, in tab order; the adapter reads it directly, so InItView
     * has to run before setAdapter.
     */
    private ArrayList<View> pageViews;
	private ViewPager viewPager;
	

	private LinearLayout linearLayout;
	private RadioGroup radioGroup;
	private ArrayList<TextView> textViews;
	
	void InItView(){
        pageViews = new ArrayList<View>();
    	View view1 = getLocalActivityManager().startActivity("viewpaper_1",
    			 new Intent(this, LockPhoneActivity.class)).getDecorView();
        View view2 = getLocalActivityManager().startActivity("viewpaper_2",
        		 new Intent(this, SleepWakeActivity.class)).getDecorView();
        View view3 = getLocalActivityManager().startActivity("viewpaper_3",
        		new Intent(this, ShutdownActivity.class)).getDecorView();
        pageViews.add(view1);
        pageViews.add(view2);
        pageViews.add(view3);
        
	}
	
	void InItTitle(){
		int width=mScreenWidth/array.length;
		for (int i = 0; i < array.length; i++) {
            RadioButton radio = new RadioButton(this, null);
            radio.setText(array[i]);
            radio.setWidth(width);
            radio.setHeight(70);
            radio.setGravity(Gravity.CENTER);
            radioGroup.addView(radio);
        }
	}
	
	void initTextView(){
		textViews=new ArrayList<TextView>();
		int width=mScreenWidth/array.length;
		for (int i=0;i<array.length;i++){
			TextView textview = new TextView(this);
			textview.setText(array[i]);
			textview.setTextSize(18);
			textview.setWidth(width);
			textview.setHeight(60);
			textview.setGravity(Gravity.CENTER);
			textview.setSingleLine(true);
			textview.setEllipsize(TextUtils.TruncateAt.END);
			textview.setPadding(10, 10, 10, 10);
			// The tab's id is its index, which onClick passes straight to select.
			textview.setId(i);
			textview.setOnClickListener(this);
			textViews.add(textview);
			linearLayout.addView(textview);
		}

	}
	
	@SuppressLint("ResourceAsColor")
    public void select(int selectId) {
        for (int id = 0; id < array.length; id++) {
            if (selectId == id) {
            	textViews.get(id).setTextColor(getResources().getColor(R.color.text_color_tab_dark));
                viewPager.setCurrentItem(id);
            } else {
            	textViews.get(id).setTextColor(0xFFFFFFFF);
            }
        }
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remote_listen);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels;
		
		back=(ImageButton)findViewById(R.id.back);
		title=(TextView)findViewById(R.id.title);
		title.setText(R.string.remote_command);
		back.setOnClickListener(this);
		
		array=getResources().getStringArray(R.array.remote_lcommand_array);
		mIndicator=(LinearLayout)findViewById(R.id.header_indicator);
		indicator=findViewById(R.id.indicator);
		// The bar is one tab wide and 4 px tall; e.g. a 1080 px screen with three titles gives a
		// 360 px bar.
		ViewGroup.LayoutParams lp = indicator.getLayoutParams();
        if (lp == null) {
         lp = new ViewGroup.LayoutParams(mScreenWidth/array.length, 4);
        } else {
         lp.width = mScreenWidth/array.length;
         lp.height = 4;
        } 
        indicator.setLayoutParams(lp);
		
		linearLayout=(LinearLayout)findViewById(R.id.linearlayout);
		viewPager=(ViewPager)findViewById(R.id.viewpaper);
		initTextView();
		select(0);
		InItView();
		
		viewPager.setAdapter(new PagerAdapter(){

            public int getCount() {
             return pageViews.size();
            }

            public boolean isViewFromObject(View arg0, Object arg1) {
             return arg0 == arg1;
            }
            
            @Override
            public int getItemPosition(Object object){
             return super.getItemPosition(object);
            }
            
            public void destroyItem(View container, int position, Object object) {
             ((ViewPager) container).removeView(pageViews.get(position));
            }

            // The page view itself is the item key, which isViewFromObject matches by identity.
            public Object instantiateItem(View container, int position) {                
             ((ViewPager) container).addView(pageViews.get(position));
             return pageViews.get(position);
            }          
           });
		
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				select(arg0);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				 // Left padding follows the scroll; e.g. 1080 px, three tabs, page 0 at offset 0.5
				 // gives (int)540/3 = 180 px, and page 1 at offset 0 gives 360 px.
				 int width=(int)(arg1*mScreenWidth)/array.length;
				 int x = width + arg0 * mScreenWidth/array.length; 
				 mIndicator.setPadding(x, 0, 0, 0);
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		
	}
	
	@Override
	public void onBackPressed(){
		super.onBackPressed();
		finish();
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		    
		    boolean ret = true;
			// The back key's release finishes the activity and reports the event as handled; every
			// other event, including the back key's press, goes to the default dispatch.
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
					&& event.getAction() == KeyEvent.ACTION_UP) {
			    finish();
				
			} else {
				ret = super.dispatchKeyEvent(event);
			}
			return ret;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
		// Back button; every other clickable view here is a tab label whose id is its index.
		case R.id.back:
			finish();
			break;
		default:
			select(v.getId());
			break;	
		}
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Analytics session tracking is paused and resumed together with the activity.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

}

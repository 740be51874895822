/*
 * Shows a family member's name, sex, age and height with a head portrait, and lets each field be
 * edited in another screen. Action 2 loads the member passed as the family extra; otherwise a
 * blank member is made. Each edit screen is started for a result whose request code picks the
 * field: 1 name, 4 sex, 5 age, 6 height. A returned value is stored in the member, saved to the
 * local family table and shown again. The portrait is read from a fixed file on external storage
 * and shown with rounded corners.
 */
package com.gartevan.wecare.userinfo;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartevan.wecare.FamilyInfoEditActivity;
import com.gartevan.wecare.R;
import com.gartevan.wecare.WeCareActivity;
import com.gartevan.wecare.database.DatabaseHelper;
import com.gartevan.wecare.model.Family;
import com.gartevan.wecare.mydevice.ModifyDeviceInfoActivity;
import com.gartevan.wecare.mydevice.SafeBabyActivity;
import com.gartevan.wecare.utils.BitmapUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class FamilyModifyActivity extends WeCareActivity implements View.OnClickListener {
	private ImageButton back;
	private RelativeLayout item_head_name,item_head_sex,item_head_age,item_head_height,item_head_terminal;
	/**
	 * Defaults to 1 when the intent has no action extra; only 2 reads a passed member.
	 */
	int action = 0;
	private Family family = null;
	private ImageView headImg = null;
	private String[] mItems = null;
	/**
	 * Fixed image path; setHeadPortraitView shows nothing when no file exists there.
	 */
	String ALBUM_PATH= Environment.getExternalStorageDirectory()+"/wecare/a.jpg";
	public void setHeadPortraitView() {
		if (ALBUM_PATH != null) {
			File file = new File(ALBUM_PATH);
			if (file != null && file.exists()) {
				Log.e("tag", file.getAbsolutePath());
				// mScreenWidth and mScreenHeight come from WeCareActivity and give the decoding
				// scale, so large files are read smaller.
				int scale = BitmapUtil.getImageScale(ALBUM_PATH, mScreenWidth,
						mScreenHeight);
				Bitmap bitmap = BitmapUtil.ReadBitMap(ALBUM_PATH, scale);
				Log.e("tag", "bitmap="+bitmap);
				if (bitmap != null) {
					Bitmap mBitmap = BitmapUtil.getRoundedCornerBitmap(bitmap,
							2);
					if (mBitmap != null) {
						headImg.setImageBitmap(mBitmap);
						// The source bitmap is recycled only after the rounded copy is on screen;
						// if rounding fails, nothing is shown.
						bitmap.recycle();
						System.gc();
					}
				}
			}
		}
	}
	 /**
	  * The lifecycle overrides only log each transition and add no behaviour.
	  */
	 @Override  
	 public void onStart() {  
	   super.onStart();  
	   Log.e("tag", "onStart--------------");
	 }  
	 
	 
	 @Override  
	 public void onResume() {  
	   super.onResume();  
	   Log.e("tag", "onResume--------------");
	 }  
	 
	 
	 @Override  
	 public void onPause() {  
	   super.onPause();  
	   Log.e("tag", "onPause--------------");
	 }  
	 
	 
	 @Override  
	 public void onStop() {  
	   super.onStop();  
	   Log.e("tag", "onStop--------------");
	 }  
	 
	 @Override  
	 public void onDestroy() {  
	   super.onDestroy();  
	   Log.e("tag", "onDestroy--------------");
	 }
	 /**
	  * Back closes the screen with the same slide-out animation as the back button.
	  */
	 @Override
	 public void onBackPressed() {
	 	finish();
        overridePendingTransition(R.anim.invariant_anim,R.anim.outdowntoup);
	 }
	private RelativeLayout familyRyt = null;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.family_modify);
		Intent intent = getIntent();
		action = intent.getIntExtra("action", 1);
		if(action == 2){
			family = (Family)intent.getSerializableExtra("family");
		}
		// A missing family extra, or any action other than 2, falls back to a new member whose id
		// is 0, so the first save inserts a row.
		if (family == null) {
			family = new Family();
		}
		mItems = new String[] { getString(R.string.man),getString(R.string.woman)};
		back = (ImageButton) findViewById(R.id.back);
		back.setOnClickListener(this);
		familyRyt = (RelativeLayout)findViewById(R.id.family_ryt);
		
		headImg = (ImageView)findViewById(R.id.head_portrait_imageView);
		item_head_name = (RelativeLayout)findViewById(R.id.item_head_name);
		item_head_sex = (RelativeLayout)findViewById(R.id.item_head_sex);
		item_head_age = (RelativeLayout)findViewById(R.id.item_head_age);
		item_head_height = (RelativeLayout)findViewById(R.id.item_head_height);
		item_head_terminal = (RelativeLayout)findViewById(R.id.item_head_terminal);
		
		item_head_name.setOnClickListener(this);
		item_head_sex.setOnClickListener(this);
		item_head_age.setOnClickListener(this);
		item_head_height.setOnClickListener(this);
		item_head_terminal.setOnClickListener(this);
		setHeadPortraitView();
		showFamily();

	}

	/**
	 * Rewrites all four value labels from the member; called at creation and after each saved
	 * edit.
	 */
	private void showFamily() {
		((TextView) findViewById(R.id.item_head_name_value)).setText(family.getName());
		((TextView) findViewById(R.id.item_head_sex_value)).setText(family.getSex());
		((TextView) findViewById(R.id.item_head_age_value)).setText(family.getAge());
		((TextView) findViewById(R.id.item_head_height_value)).setText(family.getHeight());
	}

	/** Stores the member in the local table family, as a new row the first time. */
	private void saveFamily() {
		ContentValues values = new ContentValues();
		values.put("name", family.getName());
		values.put("sex", family.getSex());
		values.put("age", family.getAge());
		values.put("height", family.getHeight());
		SQLiteDatabase db = new DatabaseHelper(getApplicationContext()).getWritableDatabase();
		// Id 0 marks a member not yet stored. The row id returned by insert is kept, so later
		// edits update that same row.
		if (family.getId() == 0) {
			family.setId((int) db.insert("family", null, values));
		} else {
			db.update("family", values, "_id=?", new String[] { String.valueOf(family.getId()) });
		}
		db.close();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			MobclickAgent.onEvent(this, getString(R.string.FamilyModifyActivity_back));
			finish();
	        overridePendingTransition(R.anim.invariant_anim,R.anim.outdowntoup);
			break;
		case R.id.item_head_name:
			MobclickAgent.onEvent(this, getString(R.string.FamilyModifyActivity_item_head_name));
			// Name editing goes through the startActivity overload below, which uses request code
			// 1, so its result lands in the name branch.
			startActivity(ModifyDeviceInfoActivity.class, getString(R.string.modify_name), "");
			break;
		case R.id.item_head_sex:
			MobclickAgent.onEvent(this, getString(R.string.FamilyModifyActivity_item_head_sex));
			// Sex, age and height all use FamilyInfoEditActivity, and the type extra always equals
			// the request code.
			Intent intentSex = new Intent(this,FamilyInfoEditActivity.class);
			intentSex.putExtra("type", 4);
			startActivityForResult(intentSex, 4);
			overridePendingTransition(R.anim.inuptodown,R.anim.invariant_anim);
			break;
		case R.id.item_head_age:
			MobclickAgent.onEvent(this, getString(R.string.FamilyModifyActivity_item_head_age));
			Intent intentAge = new Intent(this,FamilyInfoEditActivity.class);
			intentAge.putExtra("type", 5);
			startActivityForResult(intentAge, 5);
			overridePendingTransition(R.anim.inuptodown,R.anim.invariant_anim);
			break;
		case R.id.item_head_height:
			MobclickAgent.onEvent(this, getString(R.string.FamilyModifyActivity_item_head_height));
			Intent intentHeight = new Intent(this,FamilyInfoEditActivity.class);
			intentHeight.putExtra("type", 6);
			startActivityForResult(intentHeight, 6);
			overridePendingTransition(R.anim.inuptodown,R.anim.invariant_anim);
			break;
		case R.id.item_head_terminal:
			MobclickAgent.onEvent(this, getString(R.string.FamilyModifyActivity_item_head_terminal));
			// The terminal item opens SafeBabyActivity without waiting for a result, so nothing is
			// saved when it returns.
			Intent intentSafe = new Intent();
			intentSafe.setClass(this, SafeBabyActivity.class);
			startActivity(intentSafe);
			overridePendingTransition(R.anim.inuptodown,R.anim.invariant_anim);
			break;
		}

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled edit or missing data changes and saves nothing.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		String value = data.getStringExtra("value");
		// A result with any other request code still saves and redisplays the member unchanged.
		if (requestCode == 1) {
			family.setName(value);
		} else if (requestCode == 4) {
			family.setSex(value);
		} else if (requestCode == 5) {
			family.setAge(value);
		} else if (requestCode == 6) {
			family.setHeight(value);
		}
		saveFamily();
		showFamily();
	}
	/**
	 * Adds title and option extras and a fixed adult_id of "160", and always uses request code 1,
	 * so whatever it returns is stored as the new name.
	 */
	public void startActivity(Class cla,String title,String option){
		Intent intent = new Intent();
		intent.putExtra("title", title);
		intent.putExtra("adult_id", "160");
		intent.putExtra("option", option);
		intent.setClass(this, cla);
		startActivityForResult(intent, 1);
	}
}

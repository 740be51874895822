/*
 * Shows the signed-in user's profile and lets the user replace the head portrait. Profile rows are
 * read from a local SQLite table keyed by the adult_id held in the ACCOUNT preferences. When that
 * table has no row, InitUserInfoAsyncTask posts the id to the server, stores the parsed attributes
 * and fills the views through setViews. The portrait is cached as one file under ALBUM_PATH:
 * setHeadPortraitView reads that file, or DownloadHeadPortraitAsyncTask downloads the picture and
 * saves it there. A picture taken from the album or camera goes through ClipPictureActivity, and
 * SetHeadPortraitAsyncTask then uploads the clipped file, updates the stored portrait address and
 * redraws.
 */
package com.gartevan.wecare.userinfo;

import com.gartevan.wecare.utils.UrlInterface;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gartevan.wecare.ModifyUserInfoActivity;
import com.gartevan.wecare.R;
import com.gartevan.wecare.WeCareActivity;
import com.gartevan.wecare.database.SQlUserInfoImpl;
import com.gartevan.wecare.headportrait.FormFile;
import com.gartevan.wecare.headportrait.SocketHttpRequester;
import com.gartevan.wecare.model.UserInfo;
import com.gartevan.wecare.model.UserInfo.Table;
import com.gartevan.wecare.utils.BitmapUtil;
import com.gartevan.wecare.utils.HttpFileUtils;
import com.gartevan.wecare.utils.HttpUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for its own rows itself; mScreenWidth, mScreenHeight and mWeCareApp.exec used
 * below are not declared here and come from WeCareActivity.
 */
public class UserInfoActivity extends WeCareActivity implements View.OnClickListener {
	ImageButton back = null;
	RelativeLayout item_head_headPortrait;
	RelativeLayout item_head_number;
	RelativeLayout item_head_name;
	RelativeLayout item_head_phoneNumber;
	RelativeLayout item_head_role;
	RelativeLayout item_head_email;
	TextView item_head_number_value;
	TextView item_head_name_value;
	TextView item_head_phoneNumber_value;
	TextView item_head_role_value;
	TextView item_head_email_value;
	ImageView head_portrait_imageView;

	SharedPreferences sharedPreferences = null;
	/**
	 * Account id read in onCreate; while it is null no profile is loaded, no editor screen opens
	 * and no upload runs.
	 */
	String adult_id = null;
	String adult_name = null;

	Context context;
	/*********** 上传头像 ****************************************/
	private static final String PICTURE_FILE_NAME = "picture.jpg";
	private static final String IMAGE_FILE_NAME = "faceImage.jpg";
	/**
	 * Directory for both portrait files, ending in a slash so file names can be appended directly;
	 * it stays null when external storage was not mounted in onCreate, which stops the camera
	 * option and setHeadPortraitView.
	 */
	private String ALBUM_PATH = null;

	/**
	 * Last view and address passed to setFaceImage, kept so SetHeadPortraitAsyncTask can redraw
	 * the same view after an upload; imgUrl is replaced with the server address once an upload
	 * succeeds.
	 */
	private ImageView faceImage;
	private String imgUrl;
	/*****************************************************************/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info);
		back = (ImageButton) findViewById(R.id.back);
		item_head_headPortrait = (RelativeLayout) findViewById(R.id.item_head_headPortrait);
		item_head_number = (RelativeLayout) findViewById(R.id.item_head_number);
		item_head_name = (RelativeLayout) findViewById(R.id.item_head_name);
		item_head_phoneNumber = (RelativeLayout) findViewById(R.id.item_head_phoneNumber);
		item_head_role = (RelativeLayout) findViewById(R.id.item_head_role);
		item_head_email = (RelativeLayout) findViewById(R.id.item_head_email);

		head_portrait_imageView = (ImageView) findViewById(R.id.head_portrait_imageView);

		item_head_number_value = (TextView) findViewById(R.id.item_head_number_value);
		item_head_name_value = (TextView) findViewById(R.id.item_head_name_value);
		item_head_phoneNumber_value = (TextView) findViewById(R.id.item_head_phoneNumber_value);
		item_head_role_value = (TextView) findViewById(R.id.item_head_role_value);
		item_head_email_value = (TextView) findViewById(R.id.item_head_email_value);

		back.setOnClickListener(this);
		item_head_headPortrait.setOnClickListener(this);
		item_head_number.setOnClickListener(this);
		item_head_name.setOnClickListener(this);
		item_head_phoneNumber.setOnClickListener(this);
		item_head_role.setOnClickListener(this);
		item_head_email.setOnClickListener(this);

		// The id and name come from the private ACCOUNT preferences; either stays null when its
		// key is absent.
		sharedPreferences = getSharedPreferences("ACCOUNT",
				Context.MODE_PRIVATE);
		if (sharedPreferences != null) {
			adult_id = sharedPreferences.getString("user_id", null);
			adult_name = sharedPreferences.getString("user_name",
					null);
		}

		/*** 获取文件存储路径 **********/
		if (existSDCard()) {
			// Created once here; saveFile and the camera option create the directory again if it
			// is missing later.
			ALBUM_PATH = Environment.getExternalStorageDirectory()
					+ "/wecare/head/";
			File tmp = new File(ALBUM_PATH);
			if (!tmp.exists()) {
				tmp.mkdirs();
			}
		}
		/***** end ******/

	}

	@Override
	public void onStart() {
		super.onStart();

		Log.e("tag", "onStart--------------");
		// Runs on every start, so the rows are read again from the local table each time the
		// screen becomes visible, not only on first creation.
		if (adult_id != null) {
			initUserInfo(getApplicationContext());
		}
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

	@Override
	public void onBackPressed() {
		// Same exit as the back button in onClick, with the same closing animation.
		finish();
		overridePendingTransition(R.anim.invariant_anim, R.anim.outdowntoup);
	}

	@Override
	public void onClick(View v) {
		// The number and role rows are registered as listeners but fall through to default, so
		// tapping them does nothing; the name, phone and email rows pass their current text as the
		// option extra.
		switch (v.getId()) {
		case R.id.back:
			finish();
			overridePendingTransition(R.anim.invariant_anim, R.anim.outdowntoup);
			break;
		case R.id.item_head_headPortrait:
			ShowPickDialog();
			break;
		case R.id.item_head_name:
			startActivity(
					ModifyUserInfoActivity.class,
					getString(R.string.modify_name),
					(String) item_head_name_value.getText());
			break;
		case R.id.item_head_phoneNumber:
			startActivity(
					ModifyUserInfoActivity.class,
					getString(R.string.modify_number),
					(String) item_head_phoneNumber_value.getText());
			break;
		case R.id.item_head_email:
			startActivity(
					ModifyUserInfoActivity.class,
					getString(R.string.modify_email),
					(String) item_head_email_value.getText());
			break;
		default:
			break;
		}
	}

	public void startActivity(Class cla) {
		Intent intent = new Intent();
		intent.setClass(this, cla);
		startActivity(intent);
	}

	public void startActivity(Class cla, String title) {
		Intent intent = new Intent();
		intent.putExtra("title", title);
		intent.setClass(this, cla);
		startActivity(intent);
	}

	/**
	 * Does nothing without an adult_id; the opened screen receives the title, adult_id and option
	 * extras.
	 */
	public void startActivity(Class cla, String title, String option) {
		if (adult_id != null) {
			Intent intent = new Intent();
			intent.putExtra("title", title);
			intent.putExtra("adult_id", adult_id);
			intent.putExtra("option", option);
			intent.setClass(this, cla);
			startActivity(intent);
		}
	}

	/**
	 * Local rows take priority: the server is asked only when the table holds no row for this id.
	 */
	private void initUserInfo(Context context) {
		SQlUserInfoImpl mSQlUserInfoImpl = new SQlUserInfoImpl(
				context.getApplicationContext());
		if (adult_id != null) {// adult_id不为空
			List<UserInfo> userInfos = mSQlUserInfoImpl.findUserInfos(adult_id);// 查询数据库中有无数据
			if (userInfos != null && userInfos.size() > 0) {// 存在，则直接加载数据
				setViews(userInfos);
			} else {// 不存在，则从服务器端查询
				// The cached portrait file is removed before refetching, so setHeadPortraitView
				// later downloads the picture from the new address instead of showing an older
				// file.
				deleteFile();
				JSONObject json = new JSONObject();
				try {
					json.put("adult_id", adult_id);
					// A result of -1 from getConnectedType means no connection; then only a toast
					// is shown and the views stay as they are.
					if (HttpUtils.getConnectedType(getApplicationContext()) != -1) {
						// 采用自定义的线程池加载。
						new InitUserInfoAsyncTask(mSQlUserInfoImpl, context).executeOnExecutor(mWeCareApp.exec ,json);
					} else {
						Toast.makeText(getApplicationContext(),
								getString(R.string.network_unavailable),
								Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		}

	}

	/**
	 * Fetches the profile off the UI thread and writes each attribute row into the database in
	 * doInBackground; onPostExecute then reads the rows back from the table instead of using the
	 * JSON, so the screen shows what was stored.
	 */
	class InitUserInfoAsyncTask extends AsyncTask<JSONObject, Integer, JSONObject> {
		SQlUserInfoImpl mSQlUserInfoImpl = null;
		Context context = null;
		public InitUserInfoAsyncTask() {
		}

		public InitUserInfoAsyncTask(SQlUserInfoImpl mSQlUserInfoImpl,
				Context context) {
			this.mSQlUserInfoImpl = mSQlUserInfoImpl;
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(JSONObject... params) {
			if (context != null) {
				JSONObject result = HttpUtils
						.postUrlEncodedFormEntityJson(
								context,
								UrlInterface.URL_INITUSERINFO,
								params[0]);

				// A null reply or a missing database helper yields null, which onPostExecute only
				// logs.
				if (result != null && mSQlUserInfoImpl != null) {
					List<UserInfo> list = jsonToUserInfo(result);
					for (UserInfo userInfo : list) {
						mSQlUserInfoImpl.add(userInfo);
					}
					return result;
				}
				result = null;
				return result;
			}
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			Log.i("tag", "result= " + result + " ----");
			if (result == null) {
				Log.i("tag", "初始化数据失败！！！");
			} else {
				Log.i("tag", "初始化数据成功");
				if (mSQlUserInfoImpl != null && adult_id != null) {
					List<UserInfo> userInfos = mSQlUserInfoImpl
							.findUserInfos(adult_id);
					if (userInfos != null && userInfos.size() > 0) {
						setViews(userInfos);
					}
				}

			}
		}

	}

	// initUserInfo初始化数据所用

	private void setViews(List<UserInfo> userInfos) {
		// Each row sets one field chosen by its attribute key; unknown keys are ignored, and a
		// later row with the same key overwrites an earlier one.
		if (userInfos != null && userInfos.size() > 0) {
			for (UserInfo userInfo : userInfos) {
				String attribute = userInfo.getAttribute();
				String attribute_value = userInfo.getAttribute_value();
				if (Table.attribute_2.equals(attribute)) {
					item_head_number_value.setText(attribute_value);
				} else if (Table.attribute_3.equals(attribute)) {
					item_head_phoneNumber_value.setText(attribute_value);
				} else if (Table.attribute_4.equals(attribute)) {
					item_head_role_value.setText(attribute_value);
				} else if (Table.attribute_5.equals(attribute)) {
					item_head_name_value.setText(attribute_value);
				} else if (Table.attribute_6.equals(attribute)) {//头像
					// Only values ending in .jpg are treated as portrait addresses, so the empty
					// value stored for a missing portrait leaves the image unchanged.
					if (attribute_value != null
							&& attribute_value.endsWith(".jpg")) {
						setFaceImage(head_portrait_imageView, attribute_value);
					}
				} else if (Table.attribute_7.equals(attribute)) {
					item_head_email_value.setText(attribute_value);
				}
			}
		}

	}
	private UserInfo newUserInfo(String adult_id, String attribute,
			String attribute_value) {
		UserInfo userInfo = new UserInfo();
		userInfo.setAdult_id(adult_id);
		userInfo.setAttribute(attribute);
		userInfo.setAttribute_value(attribute_value);
		return userInfo;
	}

	/**
	 * Turns the server reply into rows for attribute keys 2 to 7 in that fixed order. Absent,
	 * empty or literal null text becomes an empty string, so each key still gets a row, apart from
	 * the role case below. Returns null when there is no adult_id.
	 */
	private List<UserInfo> jsonToUserInfo(JSONObject json) {
		if (json != null && adult_id != null) {
			// Resource array used to translate the numeric role code in attribute_4 into display
			// text.
			String[] role_list = getResources().getStringArray(R.array.role_list);
			String attribute_2 = json.optString(Table.attribute_2);
			String attribute_3 = json.optString(Table.attribute_3);
			String attribute_4 = json.optString(Table.attribute_4);
			String attribute_5 = json.optString(Table.attribute_5);
			String attribute_6 = json.optString(Table.attribute_6);
			String attribute_7 = json.optString(Table.attribute_7);
			List<UserInfo> list = new ArrayList<UserInfo>();
			if (attribute_2 != null) {
				if ("".equals(attribute_2) || "null".equals(attribute_2)) {
					list.add(newUserInfo(adult_id, Table.attribute_2, ""));
				} else {
					list.add(newUserInfo(adult_id, Table.attribute_2,
							attribute_2));
				}
			} else {
				list.add(newUserInfo(adult_id, Table.attribute_2, ""));
			}

			if (attribute_3 != null) {
				if ("".equals(attribute_3) || "null".equals(attribute_3)) {
					list.add(newUserInfo(adult_id, Table.attribute_3, ""));
				} else {
					list.add(newUserInfo(adult_id, Table.attribute_3,
							attribute_3));
				}
			} else {
				list.add(newUserInfo(adult_id, Table.attribute_3, ""));
			}

			if (attribute_4 != null) {
				if ("".equals(attribute_4) || "null".equals(attribute_4)) {
					list.add(newUserInfo(adult_id, Table.attribute_4, ""));
				} else {
					// The role code is 1-based after trimming: a reply of " 2" matches i = 1 and
					// stores role_list[1]. A non-numeric code, or one outside 1 to
					// role_list.length, adds no attribute_4 row.
					for (int i = 0; i < role_list.length; i++) {
						String index = String.valueOf(i + 1);
						if (index.equals(attribute_4.trim())) {
							list.add(newUserInfo(adult_id, Table.attribute_4,
									role_list[i]));
							break;
						}
					}

				}
			} else {
				list.add(newUserInfo(adult_id, Table.attribute_4, ""));
			}
			if (attribute_5 != null) {
				if ("".equals(attribute_5) || "null".equals(attribute_5)) {
					list.add(newUserInfo(adult_id, Table.attribute_5, ""));
				} else {
					list.add(newUserInfo(adult_id, Table.attribute_5,
							attribute_5));
				}
			} else {
				list.add(newUserInfo(adult_id, Table.attribute_5, ""));
			}
			if (attribute_6 != null) {
				if ("".equals(attribute_6) || "null".equals(attribute_6)) {
					list.add(newUserInfo(adult_id, Table.attribute_6, ""));
				} else {
					list.add(newUserInfo(adult_id, Table.attribute_6,
							attribute_6));
				}
			} else {
				list.add(newUserInfo(adult_id, Table.attribute_6, ""));
			}
			if (attribute_7 != null) {
				if ("".equals(attribute_7) || "null".equals(attribute_7)) {
					list.add(newUserInfo(adult_id, Table.attribute_7, ""));
				} else {
					list.add(newUserInfo(adult_id, Table.attribute_7,
							attribute_7));
				}
			} else {
				list.add(newUserInfo(adult_id, Table.attribute_7, ""));
			}
			return list;
		}
		return null;
	}

	/**********  修改设置头像、 **********/
	
	public void ShowPickDialog() {
		// The negative button opens the gallery under request code 1 and the positive button opens
		// the camera under request code 2; onActivityResult handles both.
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.head_setting))
				.setNegativeButton(getString(R.string.photo_album),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								Intent intent = new Intent(Intent.ACTION_PICK,
										null);
								intent.setDataAndType(
										MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
										"image/*");
								startActivityForResult(intent,
										1);
							}
						})
				.setPositiveButton(getString(R.string.takePictures),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
								Intent intent = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								intent.putExtra("return-data", true);
								// Without external storage the camera is not launched, because it
								// needs a file path to write into.
								if (ALBUM_PATH == null) {
									return;
								}
								File tmp = new File(ALBUM_PATH);
								if (!tmp.exists()) {
									tmp.mkdirs();
								}
								Uri mUri = Uri.fromFile(new File(ALBUM_PATH,
										PICTURE_FILE_NAME));
								// EXTRA_OUTPUT makes the camera write the full picture to
								// PICTURE_FILE_NAME, which is why case 2 checks that file instead
								// of the returned intent.
								intent.putExtra(MediaStore.EXTRA_OUTPUT, mUri);
								
								startActivityForResult(intent,
										2);
							}
						}).show();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Codes 1 and 2 both hand their picture to ClipPictureActivity, which reports back under
		// code 3 with the clipped file's path in the btmFile extra.
		switch (requestCode) {
		case 1:// 直接从相册获取
			// A cancelled gallery pick returns null data and is ignored.
			if (data != null)
				startClipPicture(data.getData(), 1);
			break;
		case 2:// 调用相机拍照
			File temp = new File(ALBUM_PATH
					+ PICTURE_FILE_NAME);
			if (resultCode == RESULT_OK && temp.exists()) {
				startClipPicture(Uri.fromFile(temp), 2);
			}

			break;
		case 3:// 取得裁剪后的图片
			if (resultCode == RESULT_OK && data != null) {
				String btmFile = data.getStringExtra("btmFile");
				// A missing or empty path means nothing was clipped, so no upload starts.
				if (btmFile!=null && !"".equals(btmFile)) {
					if (HttpUtils.getConnectedType(getApplicationContext()) != -1) {
						// 采用自定义的线程池加载。
						new SetHeadPortraitAsyncTask().executeOnExecutor(mWeCareApp.exec ,btmFile);
					} else {
						Toast.makeText(getApplicationContext(),
								getString(R.string.network_unavailable),
								Toast.LENGTH_SHORT).show();
					}
				}

			}
			break;
		}
				
	}

	/**
	 * Asks the system crop action for a square 150 by 150 crop returned inline as data, delivered
	 * under request code 3.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);

		intent.putExtra("return-data", true); // 设置 return-data 为 true ，可以返回裁切后的图像
		startActivityForResult(intent, 3);
	}

	public void startClipPicture(Uri uri, int type) {
		Intent intent = new Intent();

		intent.setClass(getApplicationContext(), ClipPictureActivity.class);
		// type records the source of the image, 1 for gallery and 2 for camera, matching the
		// request codes used above.
		intent.putExtra("type", type);
		intent.setData(uri);
		startActivityForResult(intent, 3);
	}
	public void setFaceImage(ImageView faceImage, String imgUrl){
		// The target view and address are stored before drawing so a later upload can redraw the
		// same view.
		this.faceImage = faceImage;
		this.imgUrl = imgUrl;
		Log.e("tag", "imgUrl="+imgUrl);
		setHeadPortraitView(faceImage, imgUrl);
	}
	class SetHeadPortraitAsyncTask extends AsyncTask<String, Integer, Boolean> {
		public SetHeadPortraitAsyncTask() {
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected Boolean doInBackground(String... params) {
			// Only the file at ALBUM_PATH plus IMAGE_FILE_NAME is uploaded; any other path from
			// the clip screen returns false and shows the failure toast.
			if (params[0] != null && adult_id != null) {
				File file = new File(params[0]);
				if (file != null && file.exists()
						&& params[0].equals(ALBUM_PATH + IMAGE_FILE_NAME)) {
					boolean flag = uploadFile(file, adult_id);
					if (!flag) {
						// A failed upload deletes the local file so it is not later shown as the
						// portrait.
						if (file.exists()) {
							file.delete();
						}
					} else {
						// 更新表UserInfo中该adult_id的attribute_6为新的头像地址
						UserInfo userInfo = new UserInfo();
						userInfo.setAdult_id(adult_id);
						userInfo.setAttribute(Table.attribute_6);
						// The new address is built from adult_id, so every upload for one user
						// points to the same address; the uploaded local file stays in place as
						// its cache.
						userInfo.setAttribute_value(UrlInterface.URL_HEAD_DEFAULT+adult_id+".jpg");
						SQlUserInfoImpl mSQlUserInfoImpl = new SQlUserInfoImpl(getApplicationContext());
						int fg = mSQlUserInfoImpl.updata(userInfo);
						// Success needs both the upload and a non-zero result from updata.
						if (fg != 0) {
							imgUrl = UrlInterface.URL_HEAD_DEFAULT+adult_id+".jpg";
							return true;
						}
					}
				}
			}
			
			return false;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				if (faceImage != null && imgUrl != null) {
					// Goes through setHeadPortraitView, which finds the uploaded file already
					// cached and reads it from disk instead of downloading.
					setHeadPortraitView(faceImage, imgUrl);
				}
			} else {
				Toast.makeText(getApplicationContext(), getString(R.string.network_ungelivable), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Reads an inline bitmap returned under the data extra; the result is null when the extras or
	 * that entry are absent.
	 */
	private Bitmap getPicToBitmap(Intent picdata) {
		Bitmap bitmap = null;
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			bitmap = (Bitmap) extras.getParcelable("data");
			if (bitmap != null) {
				return bitmap;
			}
		}

		return bitmap;
	}

	private boolean existSDCard() {
		// Storage counts as present only in the MEDIA_MOUNTED state.
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Writes the bitmap as JPEG at quality 80 over IMAGE_FILE_NAME, the same file
	 * setHeadPortraitView reads and the upload sends; returns the full path, or null without
	 * storage or on a write error.
	 */
	public String saveFile(Bitmap bm) {
		if (existSDCard()) {
			// ALBUM_PATH is also set here for the case where storage was not mounted when onCreate
			// ran.
			if (ALBUM_PATH == null) {

				ALBUM_PATH = Environment.getExternalStorageDirectory()
						+ "/wecare/head/";
			}
			File dirFile = new File(ALBUM_PATH);
			if (!dirFile.exists()) {
				dirFile.mkdirs();
			}
			File myCaptureFile = new File(ALBUM_PATH, IMAGE_FILE_NAME);
			BufferedOutputStream bos = null;
			try {
				bos = new BufferedOutputStream(
						new FileOutputStream(myCaptureFile));
				bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);

				bos.flush();
				return ALBUM_PATH + IMAGE_FILE_NAME;
			} catch (IOException e) {

				Log.e("tag", "IOException", e);
			} finally {
				if (bos != null) {
					try {
						bos.close();
					} catch (IOException e) {
						Log.e("tag", "IOException", e);
					}
				}
			}
		}
		return null;
	}

	/**
	 * Returns false only when the file exists and cannot be deleted; no storage or no file counts
	 * as true.
	 */
	public boolean deleteFile() {
		if (existSDCard()) {
			File file = new File(ALBUM_PATH + IMAGE_FILE_NAME);
			if (file != null && file.exists()) {
				return file.delete();
			}
		}
		return true;
	}

	/**
	 * Sends a multipart POST with adult_id as a form field and the file under the part name image;
	 * any exception is logged and reported as false.
	 */
	public boolean uploadFile(File imageFile, String adult_id) {
		boolean flag = false;
		try {

			String requestUrl = UrlInterface.URL_MODIFYHEADPORTRAITS;
			Map<String, String> params = new HashMap<String, String>();
			params.put("adult_id", adult_id);
			FormFile formfile = null;

			formfile = new FormFile(imageFile.getName(), imageFile,
					"image", "application/octet-stream");
			flag = SocketHttpRequester.post(
					requestUrl, params, formfile);
		} catch (Exception e) {

			Log.e("tag", "上传图片到服务器Exception", e);
		}
		return flag;
	}

	public void setHeadPortraitView(ImageView faceImage, String imgUrl) {//从SQLite获取到的已更新好的头像
		// The address is only checked for a .jpg ending; if the cached file exists it is shown
		// whatever the address is, and only a missing file leads to a download of imgUrl.
		if (faceImage != null && imgUrl != null && imgUrl.endsWith(".jpg")) {
			if (ALBUM_PATH != null) {

				File dir = new File(ALBUM_PATH);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				File file2 = new File(dir, IMAGE_FILE_NAME);
				Log.e("tag", "1dir=" + dir);
				if (file2 != null && file2.exists()) {
					Log.e("tag", file2.getAbsolutePath());
					// The decode scale is computed by BitmapUtil from the cached file and the
					// screen size inherited from WeCareActivity.
					int scale = BitmapUtil.getImageScale(ALBUM_PATH
							+ IMAGE_FILE_NAME, mScreenWidth, mScreenHeight);
					Bitmap bitmap = BitmapUtil.ReadBitMap(ALBUM_PATH
							+ IMAGE_FILE_NAME, scale);
					Log.e("tag", "bitmap=" + bitmap);
					if (bitmap != null) {
						Bitmap mBitmap = BitmapUtil.getRoundedCornerBitmap(
								bitmap, 2);

						if (mBitmap != null) {
							faceImage.setImageBitmap(mBitmap);
							// The source bitmap is recycled only after the rounded copy is on
							// screen; if rounding returns null the original is neither shown nor
							// recycled.
							bitmap.recycle();
							System.gc();
						}
					}
				} else {
					if (HttpUtils.getConnectedType(getApplicationContext()) != -1) {
						// 采用自定义的线程池加载。
						new DownloadHeadPortraitAsyncTask(faceImage).executeOnExecutor(mWeCareApp.exec ,imgUrl);
					} else {
						Toast.makeText(getApplicationContext(),
								getString(R.string.network_unavailable),
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}
	/**
	 * Downloads the portrait and saves it with saveFile so the next call reads it from disk; the
	 * bitmap is returned only when saving worked, otherwise the view is left unchanged.
	 */
	class DownloadHeadPortraitAsyncTask extends AsyncTask<String, Integer, Bitmap> {
		ImageView faceImage;
		public DownloadHeadPortraitAsyncTask(ImageView faceImage) {
			this.faceImage = faceImage;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bitmap = HttpFileUtils.getHttpBitmap(params[0], 0, 0);
			if (bitmap != null) {
				// 保存头像文件
				String fileP = saveFile(bitmap);
				if (fileP != null) {
					return bitmap;
				}
			}
			return null;
		}
		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			if (result != null && faceImage != null) {
				// Uses the same rounding radius of 2 as the cached-file path, so downloaded and
				// cached portraits look the same.
				Bitmap mBitmap = BitmapUtil.getRoundedCornerBitmap(result, 2);
				if (mBitmap != null) {
					faceImage.setImageBitmap(mBitmap);
					result.recycle();
					System.gc();
				}
			}
		}
	}
	
}

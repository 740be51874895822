/*
 * Shows a picture in a crop view and saves the chosen part as the head portrait. The launching
 * intent decides how the image is loaded. Type 1 reads a media-store URI through its data and
 * orientation columns, and type 2 treats the URI path as a file and reads its EXIF orientation.
 * Both decode the image at a scale based on the screen size and rotate it before handing it to the
 * canvas. On submit, the cropped bitmap is written as JPEG on a background executor and its path
 * goes back to the caller as the btmFile extra.
 */
package com.gartevan.wecare.userinfo;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gartevan.wecare.R;
import com.gartevan.wecare.WeCareActivity;
import com.gartevan.wecare.utils.BitmapUtil;
import com.gartevan.wecare.utils.HttpFileUtils;
import com.gartevan.wecare.utils.Tools;
import com.gartevan.wecare.view.CropCanvas_;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ClipPictureActivity extends WeCareActivity implements
		View.OnClickListener {
	private CropCanvas_ canvas = null;
	Bitmap bitmap = null;
	DisplayMetrics mDisplayMetrics = null;
	/**
	 * Set on the first call to saveFile and reused after that.
	 */
	private String ALBUM_PATH = null;
	private static final String IMAGE_FILE_NAME = "faceImage.jpg";
	ImageButton back;
	TextView title;
	Button submit;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clippicture);
		mDisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		back = (ImageButton) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.title);
		title.setText(R.string.head_cut);
		submit = (Button) findViewById(R.id.submit);
		back.setOnClickListener(this);
		submit.setOnClickListener(this);
		canvas = (CropCanvas_) findViewById(R.id.myCanvas);
		Intent intent = getIntent();
		if (intent != null) {
			// A missing type gives -1, and any type other than 1 or 2 loads no image, which leaves
			// the canvas empty.
			int type = intent.getIntExtra("type", -1);
			if (type == 1) {
				Uri uri = intent.getData();
				if (uri != null)
					setImage1(uri);
			} else if (type == 2) {
				Uri uri = intent.getData();
				if (uri != null)
					setImage2(uri);
			}
		}
	}

	private void setImage1(Uri imageUri) {
		ContentResolver cr = getContentResolver();
		Cursor cursor = null;
		try {
			cursor = cr.query(imageUri, null, null, null, null);
			if (cursor != null && cursor != null) {
				cursor.moveToFirst();
				String filePath = cursor.getString(cursor
						.getColumnIndex(MediaStore.Images.Media.DATA));

				String orientation = cursor
						.getString(cursor
								.getColumnIndex(MediaStore.Images.Media.ORIENTATION));
				cursor.close();
				if (filePath != null) {
					// -1 means the orientation is unknown; only a positive angle causes a
					// rotation.
					int angle = -1;
					if (orientation != null && !"".equals(orientation)) {
						if(Tools.isNumeric(orientation)){
							angle = Integer.parseInt(orientation);
						}
					}
					// The sample scale comes from the file and the screen's pixel size and is used
					// when decoding.
					int scale = BitmapUtil.getImageScale(filePath,
							mDisplayMetrics.widthPixels,
							mDisplayMetrics.heightPixels);
					Bitmap bitmap = BitmapUtil.ReadBitMap(filePath, scale);
					if (bitmap != null) {
						if (angle > 0) {
							Bitmap mBitmap = BitmapUtil.rotateBitmap(
									bitmap, angle);
							// When rotation succeeds, the unrotated original is recycled to free
							// its memory. When it fails, the original is shown unrotated.
							if (mBitmap != null) {
								canvas.setBitmap(mBitmap);
								bitmap.recycle();
								System.gc();
							} else {
								canvas.setBitmap(bitmap);

							}
						} else {
							canvas.setBitmap(bitmap);
						}

					}
				}
			}
		} finally {
			if (cursor != null)
				try {
					cursor.close();
				} catch (Exception e) {

				}
		}

	}

	private void setImage2(Uri imageUri) {
		String filePath = imageUri.getPath();
		// The EXIF value is mapped to 0, 90, 180 or 270 degrees, and 0 skips rotation.
		int angle = readPictureDegree(filePath);
		int scale = BitmapUtil.getImageScale(filePath,
				mDisplayMetrics.widthPixels, mDisplayMetrics.heightPixels);
		Bitmap bitmap = BitmapUtil.ReadBitMap(filePath, scale);
		if (bitmap != null) {
			if (angle > 0) {
				Bitmap mBitmap = BitmapUtil.rotateBitmap(bitmap, angle);
				if (mBitmap != null) {
					canvas.setBitmap(mBitmap);
					bitmap.recycle();
					System.gc();
				} else {
					canvas.setBitmap(bitmap);
				}
			} else {
				canvas.setBitmap(bitmap);
			}
		}
	}

	private boolean existSDCard() {
		if (android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			return true;
		} else
			return false;
	}

	/**
	 * Writes the bitmap as quality-80 JPEG to the fixed file faceImage.jpg under wecare/head on
	 * external storage, replacing any earlier one. Returns the full path, or null when storage is
	 * not mounted or writing fails.
	 */
	public String saveFile(Bitmap bm) {
		if (existSDCard()) {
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
				bos = new BufferedOutputStream(new FileOutputStream(
						myCaptureFile));
				bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
				bos.flush();
				bos.close();
				// The directory string ends in a slash, so appending the file name gives the same
				// path that was written.
				return ALBUM_PATH + IMAGE_FILE_NAME;
			} catch (IOException e) {
				Log.e("tag", "IOException",e);
			} finally {
				if (bos != null)
					try {
						bos.close();
					} catch (IOException e) {
					}
			}
		}
		return null;
	}

	/**
	 * Runs saveFile off the UI thread. On success it returns the path as btmFile with RESULT_OK
	 * and closes the screen; on failure it shows a toast and stays open.
	 */
	class SavetHeadPortraitAsyncTask extends
			AsyncTask<Bitmap, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Bitmap... params) {
			Bitmap readImage = params[0];
			String fileP = saveFile(readImage);
			if (fileP == null)
				fileP = null;
			return fileP;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				Intent intent = new Intent();
				intent.putExtra("btmFile", result);
				setResult(RESULT_OK, intent);
				ClipPictureActivity.this.finish();
			} else {
				Toast.makeText(getApplicationContext(),
						getString(R.string.save_headportrait_failure),
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * Downloads a bitmap from the given URL, saves it to the head-portrait file and shows a
	 * rounded copy in the view. If the save fails, the download is discarded and nothing is shown.
	 */
	class DownloadHeadPortraitAsyncTask extends
			AsyncTask<String, Integer, Bitmap> {
		ImageView faceImage;

		public DownloadHeadPortraitAsyncTask(ImageView faceImage) {
			super();
			this.faceImage = faceImage;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			String url = params[0];
			Bitmap mBitmap = HttpFileUtils.getHttpBitmap(url, 0, 0);
			if (mBitmap != null) {
				String fileP = saveFile(mBitmap);
				if (fileP == null) {
					mBitmap = null;
				}
			}
			return mBitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			if (result != null && faceImage != null) {
				Bitmap mBitmap = BitmapUtil.getRoundedCornerBitmap(result, 2);
				if (mBitmap != null) {
					faceImage.setImageBitmap(mBitmap);
					// The unrounded download is recycled only after the rounded copy has been set
					// on the view.
					result.recycle();
					System.gc();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			MobclickAgent.onEvent(this, getString(R.string.ClipPictureActivity_back));
			this.finish();
			break;
		case R.id.submit:
			MobclickAgent.onEvent(this, getString(R.string.ClipPictureActivity_submit));
			// A null crop result starts no save and leaves the screen open.
			Bitmap bitmap = canvas.getSubsetBitmap();
			if (bitmap != null) {
				new SavetHeadPortraitAsyncTask()
						.executeOnExecutor(mWeCareApp.exec,
								new Bitmap[] { bitmap });
			}
			break;
		}

	}

	/**
	 * Returns 0 for the normal orientation, for any EXIF value other than the three plain
	 * rotations (mirrored ones included), and when the file cannot be read.
	 */
	private int readPictureDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
		}
		return degree;
	}
}

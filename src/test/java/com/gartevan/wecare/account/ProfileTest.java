/*
 * Covers the profile screens against the AppServer's store. Tests check that the edited name, sex
 * and birthday survive a reopen, that QQ is bound and unbound, and that a head photo from camera
 * or gallery is cropped, uploaded and shown. Other tests check that taps do nothing before the
 * profile has loaded or when there is no storage, and that a family member is added and then
 * edited. A screen started for a result is closed with its own button, and returnTo hands its
 * result to the caller. In the photo tests, MediaScanner is registered under the media store
 * authority so that the app's media calls are answered.
 */
package com.gartevan.wecare.account;

import static com.gartevan.wecare.account.AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gartevan.wecare.AppTest;
import com.gartevan.wecare.FamilyInfoEditActivity;
import com.gartevan.wecare.ModifyUserInfoActivity;
import com.gartevan.wecare.R;
import com.gartevan.wecare.mydevice.ModifyDeviceInfoActivity;
import com.gartevan.wecare.userinfo.ClipPictureActivity;
import com.gartevan.wecare.userinfo.FamilyModifyActivity;
import com.gartevan.wecare.userinfo.UserFamilyActivity;
import com.gartevan.wecare.userinfo.UserInfoNewActivity;
import com.gartevan.wecare.view.numberpicker.DatePicker;
import com.gartevan.wecare.view.numberpicker.WheelView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

public class ProfileTest extends AppTest {

	@Test
	public void editedProfileFieldsAreSavedAndShownAfterReopening() throws Exception {
		// The final checks rely on this account object reflecting both what the profile loads and
		// what the app saves.
		JSONObject account = loggedIn("13800000011", "secret1");
		account.put("adultUserName", "Ann");
		UserInfoNewActivity info = profile();
		assertEquals("Ann", text(info, R.id.item_head_name_value));

		info.findViewById(R.id.item_head_name).performClick();
		ModifyUserInfoActivity name = started(info, ModifyUserInfoActivity.class);
		type(name, R.id.editText, "Bob");
		name.findViewById(R.id.save).performClick();
		idleUntil(name::isFinishing);

		info.findViewById(R.id.item_head_sex).performClick();
		// Wheel item 1 must read as woman on the profile and be saved as adultSex 2.
		FamilyInfoEditActivity sex = started(info, FamilyInfoEditActivity.class);
		((WheelView) sex.findViewById(R.id.myWheel)).setCurrentItem(1);
		returnTo(info, sex, R.id.confirm_btn);
		idleUntil(() -> info.getString(R.string.woman).equals(text(info, R.id.item_head_sex_value)));

		info.findViewById(R.id.item_head_birthday).performClick();
		FamilyInfoEditActivity birthday = started(info, FamilyInfoEditActivity.class);
		DatePicker date = (DatePicker) birthday.findViewById(R.id.dp_picker);
		// The picker is set to year 1990, month 2, day 28, and the birthday row must then start
		// with 1990-02-28.
		date.setYear(1990);
		date.setMonth(2);
		date.setDay(28);
		returnTo(info, birthday, R.id.confirm_btn);
		idleUntil(() -> text(info, R.id.item_head_birthday_value).startsWith("1990-02-28"));

		// A second screen loads the profile again, so these checks read what was saved, not what
		// the first screen still shows.
		UserInfoNewActivity reopened = profile();
		assertEquals("Bob", text(reopened, R.id.item_head_name_value));
		assertEquals(info.getString(R.string.woman), text(reopened, R.id.item_head_sex_value));
		assertTrue(text(reopened, R.id.item_head_birthday_value).startsWith("1990-02-28"));
		assertEquals("Bob", account.optString("adultUserName"));
		assertEquals("2", account.optString("adultSex"));
	}

	@Test
	public void aQqAccountIsBoundToTheProfileAndUnbound() {
		JSONObject account = loggedIn("13800000014", "secret1");
		// QQ will report the open id qq-open-id-14 with the name Tom. The first tap binds it,
		// stores the id as bind1 and shows the name.
		ShareSDK.setAccount(QQ.NAME, "qq-open-id-14", "Tom");
		UserInfoNewActivity info = profile();
		info.findViewById(R.id.item_head_qq).performClick();
		idleUntil(() -> "Tom".equals(text(info, R.id.qq_name)));
		assertEquals("qq-open-id-14", account.optString("bind1"));

		// Tapping the bound row asks whether to unbind. Confirming clears bind1, and the row then
		// shows the unbind text.
		info.findViewById(R.id.item_head_qq).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
		idleUntil(() -> info.getString(R.string.unbind).equals(text(info, R.id.qq_name)));
		assertEquals("", account.optString("bind1"));
	}

	@Test
	public void aPhotoIsCroppedUploadedAndShown() throws Exception {
		// The camera path needs mounted external storage, and the provider answers the app's media
		// store calls.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		String adultId = loggedIn("13800000012", "secret1").optString("adult_id");
		UserInfoNewActivity info = profile();
		info.findViewById(R.id.item_head_headPortrait).performClick();
		// The positive button takes the camera route, whose intent must carry an EXTRA_OUTPUT uri
		// for the picture.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleUntil(() -> shadowOf(info).peekNextStartedActivityForResult() != null);

		Intent camera = shadowOf(info).getNextStartedActivityForResult().intent;
		Bitmap photo = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		// Writes a 200 by 100 red JPEG to the path the camera was asked to save to, then reports
		// RESULT_OK with no data.
		FileOutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);

		ClipPictureActivity clip = started(info, ClipPictureActivity.class);
		clip.findViewById(R.id.submit).performClick();
		idleUntil(clip::isFinishing);
		// Hands the crop result back to the profile screen, which goes on to upload and show the
		// picture.
		shadowOf(info).receiveResult(clip.getIntent(), shadowOf(clip).getResultCode(), shadowOf(clip).getResultIntent());
		ImageView head = (ImageView) info.findViewById(R.id.head_portrait_imageView);
		idleUntil(() -> head.getDrawable() instanceof BitmapDrawable);

		byte[] served = server.store.files.get("childphone/img/userinfo/" + adultId + ".jpg");
		Bitmap uploaded = BitmapFactory.decodeByteArray(served, 0, served.length);
		// The 200 by 100 photo arrives in the store's files, under the adult id, as an 80 by 80
		// image, and the head view shows the same width.
		assertEquals(80, uploaded.getWidth());
		assertEquals(80, uploaded.getHeight());
		assertEquals(80, ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void aGalleryPhotoWithoutAnOrientationIsCroppedAndUploaded() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		String adultId = loggedIn("13800000017", "secret1").optString("adult_id");
		UserInfoNewActivity info = profile();
		info.findViewById(R.id.item_head_headPortrait).performClick();
		// The negative button picks from the gallery instead of starting the camera.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idleUntil(() -> shadowOf(info).peekNextStartedActivityForResult() != null);

		File picked = new File(context().getCacheDir(), "gallery.jpg");
		Bitmap photo = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.BLUE);
		FileOutputStream out = new FileOutputStream(picked);
		photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// The uri carries the file path as a query parameter, and MediaScanner.query returns it
		// with an empty orientation.
		Uri image = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath("1")
				.appendQueryParameter("path", picked.getPath()).build();
		shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(image));

		ClipPictureActivity clip = started(info, ClipPictureActivity.class);
		clip.findViewById(R.id.submit).performClick();
		idleUntil(clip::isFinishing);
		shadowOf(info).receiveResult(clip.getIntent(), shadowOf(clip).getResultCode(), shadowOf(clip).getResultIntent());
		// Success here is the upload reaching the store, which shows the crop went through despite
		// the missing orientation.
		idleUntil(() -> server.store.files.containsKey("childphone/img/userinfo/" + adultId + ".jpg"));
	}

	@Test
	public void aBindingRowTappedBeforeTheProfileLoadedDoesNothing() {
		loggedIn("13800000015", "secret1");
		// With no active network the profile never loads. That is why profile() is not used, since
		// it waits for the number row to fill.
		shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		UserInfoNewActivity info = Robolectric.buildActivity(UserInfoNewActivity.class).setup().get();
		info.findViewById(R.id.item_head_qq).performClick();
		// Tapping the QQ row before the profile has loaded opens no dialog at all.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void theCameraIsNotStartedWithoutStorage() {
		// With storage removed, choosing the camera closes the dialog without starting any
		// activity for a result.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		loggedIn("13800000016", "secret1");
		UserInfoNewActivity info = profile();
		info.findViewById(R.id.item_head_headPortrait).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleUntil(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertNull(shadowOf(info).getNextStartedActivityForResult());
	}

	@Test
	public void aFamilyMemberIsAddedAndEdited() {
		loggedIn("13800000013", "secret1");
		ActivityController<UserFamilyActivity> controller = Robolectric.buildActivity(UserFamilyActivity.class).setup();
		UserFamilyActivity family = controller.get();
		family.findViewById(R.id.add).performClick();
		FamilyModifyActivity member = started(family, FamilyModifyActivity.class);
		member.findViewById(R.id.item_head_name).performClick();
		ModifyDeviceInfoActivity name = started(member, ModifyDeviceInfoActivity.class);
		type(name, R.id.editText, "Grandma");
		returnTo(member, name, R.id.save);
		member.findViewById(R.id.item_head_age).performClick();
		// Item 69 must read as 70 years when the member is opened again.
		FamilyInfoEditActivity age = started(member, FamilyInfoEditActivity.class);
		((WheelView) age.findViewById(R.id.myWheel)).setCurrentItem(69);
		returnTo(member, age, R.id.confirm_btn);
		// Pausing and resuming runs the family screen's resume step again, as coming back from the
		// member screen would, before the list is read.
		controller.pause().resume();
		ListView list = (ListView) family.findViewById(R.id.listView);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Grandma", list.getAdapter().getItem(0));

		// A null view still calls the item click listener for row 0, which opens that member for
		// editing.
		list.performItemClick(null, 0, 0);
		FamilyModifyActivity edit = started(family, FamilyModifyActivity.class);
		assertEquals("70 " + edit.getString(R.string.years), text(edit, R.id.item_head_age_value));
		edit.findViewById(R.id.item_head_height).performClick();
		// Height item 120 must read as 160cm, and the edit must keep the list at one row.
		FamilyInfoEditActivity height = started(edit, FamilyInfoEditActivity.class);
		((WheelView) height.findViewById(R.id.myWheel)).setCurrentItem(120);
		returnTo(edit, height, R.id.confirm_btn);
		controller.pause().resume();
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		assertEquals("160cm", text(started(family, FamilyModifyActivity.class), R.id.item_head_height_value));
	}

	/** The device's media store as far as the camera intent of an old app and a gallery pick need it: a scanned file keeps its own uri. */
	public static class MediaScanner extends ContentProvider {
		/**
		 * Answers every call, whatever its method, with a bundle whose EXTRA_STREAM is a file uri
		 * made from arg. A scanned path therefore comes back as its own uri.
		 */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		/** A picked gallery image whose orientation column is empty, as some galleries leave it. */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// Only a uri that carries a path parameter counts as an image, and any other query
			// gets no cursor.
			if (uri.getQueryParameter("path") == null) {
				return null;
			}
			// A single row, holding the path from the uri under DATA and null under ORIENTATION.
			MatrixCursor image = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media.ORIENTATION });
			image.addRow(new Object[] { uri.getQueryParameter("path"), null });
			return image;
		}

		/**
		 * The remaining operations change nothing: they return no type, no inserted uri and zero
		 * rows.
		 */
		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Builds a profile screen and waits until the number row is filled, which these tests take as
	 * the profile having loaded.
	 */
	private UserInfoNewActivity profile() {
		UserInfoNewActivity info = Robolectric.buildActivity(UserInfoNewActivity.class).setup().get();
		idleUntil(() -> !text(info, R.id.item_head_number_value).isEmpty());
		return info;
	}

	/** Clicks the button that closes a screen started for a result, and hands its result to the screen that asked. */
	private void returnTo(Activity caller, Activity screen, int button) {
		// The click sets the screen's result and finishes it, but nothing reaches the caller until
		// receiveResult.
		screen.findViewById(button).performClick();
		shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}

/*
 * Runs the app once from its launcher entry point against a freshly started AppServer and reports
 * what ends up on screen. The launcher activity is found through the package manager, built
 * through its whole lifecycle and given main-looper time. If it started another activity in that
 * time, that one is built from the recorded intent and becomes the screen. The decor view is then
 * walked by print for its visible texts and drawn into a bitmap that is saved as target/start.png.
 */
package com.gartevan.wecare;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import appserver.AppServer;

/**
 * The start (README): starts the server stand-in, points the app at it, starts the manifest's launcher activity as
 * the system would, follows it to the screen it shows, prints that screen's texts and saves a picture of it to
 * target/start.png. Not a test: surefire leaves it out unless named with -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		AppServer server = AppServer.start();
		System.out.println("server stand-in at " + server.url());
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// get(0) takes the first activity in this package that matches MAIN with LAUNCHER; if none
		// matches, this throws.
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(launch, PackageManager.MATCH_ALL).get(0);
		Class<? extends Activity> cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
		// Two seconds of main-looper time let delayed posts run, such as a timed hand-over from
		// the first screen, before the test looks for a started activity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent next = shadowOf(activity).getNextStartedActivity();
		// Only one hand-over is followed: an activity that the second screen starts is never
		// built.
		if (next != null) {
			activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
					.asSubclass(Activity.class), next).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println("screen: " + activity.getClass().getName());
		print(activity.getWindow().getDecorView());
		View root = activity.getWindow().getDecorView();
		// A view that was never laid out reports 0 by 0, and Bitmap.createBitmap rejects a zero
		// side, so each side is at least 1 pixel.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("picture: " + png.getAbsolutePath());
	}

	/**
	 * Prints the view tree depth first. An invisible view hides its whole subtree, because the
	 * return comes before the loop over its children.
	 */
	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// EditText extends TextView, so it has to be tested first. An empty field prints its hint;
		// a plain TextView with no text prints nothing, but its children are still visited.
		if (view instanceof EditText) {
			EditText e = (EditText) view;
			System.out.println("  [field] " + (e.getText().length() > 0 ? e.getText() : e.getHint()));
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + (view.isClickable() ? "[button] " : "") + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i));
			}
		}
	}
}

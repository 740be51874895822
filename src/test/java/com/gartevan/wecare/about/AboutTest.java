/*
 * Drives the about area against the AppServer, with releases and replies seeded through AboutApi.
 * The tests cover an update check that finds a newer release, downloads it with progress and hands
 * the package to the installer. They also cover the failure shown when there is no release or the
 * package is empty, the about-us and product pages, and feedback with its replies. Each test logs
 * in first with the inherited loggedIn, then waits with idleUntil for the result it checks,
 * because the screens answer only after their network calls.
 */
package com.gartevan.wecare.about;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gartevan.wecare.AppTest;
import com.gartevan.wecare.Feedback.FeedbackActivity;
import com.gartevan.wecare.ProductDescritptionActivity;
import com.gartevan.wecare.R;
import com.gartevan.wecare.utils.UrlInterface;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import appserver.AboutApi;

public class AboutTest extends AppTest {

	@Test
	public void theAboutScreenShowsTheVersionFindsANewerOneAndDownloadsItWithProgress() throws Exception {
		loggedIn("parent", "secret1");
		// 250 KiB of bytes from a Random seeded with 7, so the package is the same on every run
		// and large enough to arrive in several ranged requests.
		byte[] apk = new byte[250 * 1024];
		new Random(7).nextBytes(apk);
		AboutApi.publish(server.store, 2, "2.0", apk, "0");
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		// The app reports 1.0, which is below the published 2.0, so the check goes on to offer the
		// update.
		assertEquals(about.getString(R.string.app_name) + "  1.0", text(about.findViewById(R.id.version_text)));
		idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.download_btn) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.download_btn).performClick();
		// Read right after the click, so this is the progress dialog and not the update dialog.
		Dialog progress = ShadowDialog.getLatestDialog();
		idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The installer intent points at the saved file, and its bytes must equal the published
		// package exactly.
		assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		assertEquals(100, ((ProgressBar) progress.findViewById(R.id.progress)).getProgress());
		assertEquals("100%", text(progress.findViewById(R.id.download_count)));
		// The package must be fetched as at least three requests that carry a Range header, rather
		// than in one whole request.
		assertTrue(server.store.requestsTo("childphone/apk/WeCare_2.0.apk").stream().filter(r -> r.header("Range") != null).count() >= 3);
	}

	@Test
	public void withoutAReleaseTheFailureIsShown() {
		loggedIn("parent", "secret1");
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		// With nothing published, the check ends by showing dialog_2, and the latest-version line
		// stays empty.
		idleUntil(() -> about.dialog_2 != null && about.dialog_2.isShowing());
		assertEquals("", text(about.findViewById(R.id.latest_version_text)));
	}

	@Test
	public void theAboutUsAndProductPagesOpen() {
		loggedIn("parent", "secret1");
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		// the version check the screen starts is answered here, not by the server of the next test
		idleUntil(() -> about.dialog_2 != null && about.dialog_2.isShowing());
		about.findViewById(R.id.about_us_layout).performClick();
		AboutUsActivity us = started(about, AboutUsActivity.class);
		assertEquals(us.getString(R.string.app_name) + "  1.0", text(us.findViewById(R.id.about_version_code)));
		about.findViewById(R.id.product_description_layout).performClick();
		ProductDescritptionActivity product = started(about, ProductDescritptionActivity.class);
		assertEquals(UrlInterface.URL_PRODUST, shadowOf((android.webkit.WebView) product.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	@Test
	public void feedbackIsSentAnEmptyOneRefusedAndTheRepliesListed() {
		String adultId = loggedIn("parent", "secret1").optString("adult_id");
		FeedbackActivity feedback = feedback();
		// The empty message is sent first. The single suggestInfo request counted below shows that
		// only the real message reached the server.
		type(feedback, "");
		type(feedback, "The watch is great");
		ListView list = (ListView) feedback.findViewById(R.id.feedbackLv);
		idleUntil(() -> list.getAdapter().getCount() == 2);
		assertEquals("The watch is great", bubble(list, 0));
		// The second row is the app's own thank-you, which appears once the message has been sent.
		assertTrue(bubble(list, 1).startsWith("Thank you"));
		assertEquals(1, server.store.requestsTo("childphone/ifc/suggestInfo.html").size());

		// A reply stored for this adult is what a newly opened feedback screen lists after the
		// message, in place of the thank-you.
		AboutApi.reply(server.store, adultId, "Glad to hear it");
		ListView again = (ListView) feedback().findViewById(R.id.feedbackLv);
		idleUntil(() -> again.getAdapter().getCount() == 2);
		assertEquals("The watch is great", bubble(again, 0));
		assertEquals("Glad to hear it", bubble(again, 1));
	}

	/**
	 * Opens the feedback page from a new about screen, so each call loads the list again.
	 */
	private FeedbackActivity feedback() {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		about.findViewById(R.id.feedback_layout).performClick();
		return started(about, FeedbackActivity.class);
	}

	private static void type(FeedbackActivity feedback, String message) {
		((EditText) feedback.findViewById(R.id.feedbackFaceEdt)).setText(message);
		// Idling the main looper after the click lets whatever the send posted run before the test
		// reads the list or the request log.
		feedback.findViewById(R.id.feedbackSendBtn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String bubble(ListView list, int position) {
		// Builds the row view anew, with no view to recycle, and reads its message text.
		return text(list.getAdapter().getView(position, null, list).findViewById(R.id.txt_item_msg));
	}

	private static String text(android.view.View view) {
		return ((TextView) view).getText().toString();
	}

	@Test
	public void aDownloadWithoutALengthEndsWithTheFailure() {
		loggedIn("parent", "secret1");
		// An empty package: the update dialog's summary must end on the download_failed text
		// instead of a finished download.
		AboutApi.publish(server.store, 2, "2.0", new byte[0], "0");
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.download_btn) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.download_btn).performClick();
		idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.summary) != null);
		assertEquals(about.getString(R.string.download_failed), text(ShadowDialog.getLatestDialog().findViewById(R.id.summary)));
	}
}

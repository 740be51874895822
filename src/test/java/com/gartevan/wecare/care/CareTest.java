package com.gartevan.wecare.care;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.gartevan.wecare.AppTest;
import com.gartevan.wecare.R;
import com.gartevan.wecare.WeCareApp;
import com.gartevan.wecare.model.Terminal;

import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.ThreadPoolExecutor;

/** The care screens' tests: a parent logged in with a bound watch, and the steps they share. */
public abstract class CareTest extends AppTest {

	protected Terminal watch() {
		return boundWatch(loggedIn("parent", "secret1"), "1", "w01");
	}

	protected String childId() {
		return String.valueOf(((WeCareApp) context()).getTerminal().getTerminal_id());
	}

	/**
	 * Idles until the server got the given number of requests at the path and the app's background tasks (on
	 * WeCareApp.exec or AsyncTask's pool) have finished and shown their results.
	 */
	protected void idleUntilAnswered(String path, int requests) {
		ThreadPoolExecutor exec = (ThreadPoolExecutor) ((WeCareApp) context()).exec;
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		idleUntil(() -> server.store.requestsTo(path).size() >= requests && exec.getActiveCount() == 0 && tasks.getActiveCount() == 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A row of a list as its adapter builds it (listeners and tags set). */
	protected View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** Presses the confirm button of the dialog shown last. */
	protected void confirmDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.confirm_btn).performClick();
	}
}

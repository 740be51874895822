/*
 * Shows one product page in a WebView, with a progress bar, an error overlay with a reload button
 * and an 8 second load timeout. onCreate binds the views, sets up the WebView clients in initViews
 * and loads UrlInterface.URL_PRODUST. Page callbacks and the timeout thread do not change the
 * overlay themselves. They post message codes to mHandler, which updates the views on the main
 * thread. The flags isShowError and isHideError are shared between those callbacks and the
 * handler, and they decide whether a finished page hides the overlay. Each load arms a timeout
 * through startTimeOut, and reaching 100% progress, a newer load or destruction cancels it.
 */
package com.gartevan.wecare;

import com.gartevan.wecare.utils.UrlInterface;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.gartevan.wecare.utils.HttpUtils;
import com.gartevan.wecare.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;

public class ProductDescritptionActivity extends WeCareActivity implements
        View.OnClickListener {
	private static final String TAG = ProductDescritptionActivity.class
			.getSimpleName();

	/**
	 * Message codes handled in mHandler; handler_newUrl expects the URL string in msg.obj.
	 */
	private static final int handler_error_show = 11;
	private static final int handler_newUrl = 12;
	private static final int handler_work_start = 13;
	private static final int handler_error_hide = 14;
	private static final int handler_error_hide2 = 15;
	/**
	 * isHideError is set when the user steps back in history, so the next finished page asks to
	 * hide the overlay. isShowError is set by a load error or a timeout and is cleared only by the
	 * reload button or the delayed hide.
	 */
	private boolean isHideError = false;
	private boolean isShowError = false;
	@Bind(R.id.seekbar)
	SeekBar seekbar;
	@Bind(R.id.webView)
	WebView webView;
	@Bind(R.id.textview_title)
	TextView mTextviewTitle;
	@Bind(R.id.button_reload)
	Button buttonReload;
	@Bind(R.id.layout_error)
	RelativeLayout layoutError;
	@Bind(R.id.button_back)
	TextView mBtnBack;

	private String url;
	private static final String ErrorHtml = "file:///android_asset/about.html";
	Thread timeOutThread;
	/**
	 * Timeout in milliseconds: 8 * 1000 = 8000, how long the thread in startTimeOut sleeps before
	 * flagging an error.
	 */
	private final int Http_timeOut = 8 * 1000;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_description);
		ButterKnife.bind(this);
		String urlad = UrlInterface.URL_PRODUST;

		url = urlad;
		initViews();
		loadUrl(url);
	}

	@OnClick(R.id.textview_title)
	void title() {
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
			// Going back loads a page again, so this marks that the page's finish should ask to
			// hide the error overlay.
			mHandler.sendEmptyMessage(handler_error_hide);
		} else {
			finish();
		}
	}

	private void initViews() {
		mTextviewTitle.setText(getResources().getText(
				R.string.item_settings_product));

		WebSettings mWebSettings = webView.getSettings();
		mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		layoutError.setVisibility(View.GONE);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// android--webview处理跳转页面
				Log.e(TAG, " url " + url);
				// Returning true stops the WebView from navigating on its own. The activity loads
				// the URL itself so the timeout is armed first. With no connection (-1) it shows a
				// toast and stays on the current page.
				if (HttpUtils.getConnectedType(getApplicationContext()) != -1) {
					startTimeOut();
					webView.loadUrl(url);

				} else {
					ToastUtil.show(ProductDescritptionActivity.this,
							R.string.network_unavailable);
				}
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				Log.e(TAG, "error code  " + errorCode + " " + description);
				isShowError = true;
				mHandler.sendEmptyMessage(handler_error_show);

			}

			@Override
			public void onPageFinished(WebView view, String url) {
				Log.e(TAG, "isSHowError:" + isShowError + " isHide: "
						+ isHideError + "      pageFinish  " + url);
				// After a back navigation a hide is always requested; otherwise one is requested
				// only when no error was recorded. The hide2 handler still skips hiding while
				// isShowError is true.
				if (isHideError) {
					isHideError = false;
					mHandler.sendEmptyMessage(handler_error_hide2);
				}
				if (!isShowError) {
					mHandler.sendEmptyMessage(handler_error_hide2);
				}

				super.onPageFinished(view, url);
			}

		});

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				Log.d(TAG, "progress " + newProgress);
				seekbar.setProgress(newProgress);
				// At 100% the page counts as loaded, so the timeout is cancelled and cannot show
				// the error after a successful load.
				if (newProgress == 100) {
					seekbar.setVisibility(View.GONE);
					cancelTimeOut();
				} else {
					seekbar.setVisibility(View.VISIBLE);
				}
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				Log.d(TAG, "getTitile " + title);
				if (title.equals("找不到网页") && title.equals("not found")) {

				}
				super.onReceivedTitle(view, title);
			}
		});

		mBtnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (webView != null && webView.canGoBack()) {
					webView.goBack();
					mHandler.sendEmptyMessage(handler_error_hide);
				} else {

					finish();
				}
			}
		});
	}

	/**
	 * While the WebView has history, the back key steps back in it instead of reaching the default
	 * handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
			webView.goBack();
			mHandler.sendEmptyMessage(handler_error_hide);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		cancelTimeOut();
		// Removes pending messages and the delayed hide runnable so none of them run against a
		// destroyed WebView.
		mHandler.removeCallbacksAndMessages(null);
		if (webView != null) {
			webView.stopLoading();
			webView.destroy();
		}
		super.onDestroy();
	}

	private void loadUrl(String url) {
		// work_start shows the progress bar at 3 before the first progress callback arrives.
		mHandler.sendEmptyMessage(handler_work_start);
		startTimeOut();
		webView.loadUrl(url);
	}

	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case handler_error_show:
				buttonReload.setEnabled(true);
				seekbar.setVisibility(View.GONE);
				layoutError.setVisibility(View.VISIBLE);
				Log.d(TAG, "handler error show isShowError = " + isShowError);
				break;
			case handler_error_hide:
				isHideError = true;
				break;
			case handler_error_hide2:
				Log.d(TAG, "handler errorhide2  isShowError = " + isShowError);
				if (!isShowError) {
					// The overlay is hidden 50 ms later, and the runnable also clears isShowError.
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							Log.d(TAG, "handler error_hide2 = ");
							layoutError.setVisibility(View.GONE);
							isShowError = false;
						}
					}, 50);
				}
				break;
			case handler_newUrl:
				String url = (String) msg.obj;
				webView.loadUrl(url);
				Log.i(TAG, "webView count " + webView.getChildCount());
				break;
			case handler_work_start:
				seekbar.setProgress(3);
				seekbar.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	};

	private void startTimeOut() {
		// Interrupting the previous thread ends its sleep early, so only the timeout for the
		// latest load can fire.
		if (timeOutThread != null) {
			timeOutThread.interrupt();
			timeOutThread = null;
		}
		timeOutThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Log.d(TAG, "start TimeOutThread");
					Thread.sleep(Http_timeOut);
					final Thread self = Thread.currentThread();
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// A thread that was cancelled or replaced after it woke, but before
							// this runnable ran, no longer matches timeOutThread and does nothing.
							// For example, the thread wakes at 8 s and posts, then progress
							// reaches 100 and cancelTimeOut runs before the post is handled.
							if (timeOutThread != self)
								return;
							isShowError = true;
							if (webView != null)
								webView.stopLoading();
							mHandler.sendEmptyMessage(handler_error_show);
						}
					});
					Log.d(TAG, "start TimeOutThread outTime");
				} catch (InterruptedException e) {
					e.printStackTrace();
					Log.d(TAG, "start TimeOutThread interpute");
				}
			}
		});
		timeOutThread.start();
	}

	private void cancelTimeOut() {
		if (timeOutThread != null) {
			timeOutThread.interrupt();
			timeOutThread = null;
		}
	}

	@OnClick({ R.id.button_reload })
	public void onClick() {
		if (HttpUtils.getConnectedType(getApplicationContext()) != -1) {
			Log.d(TAG, "reload : " + webView.canGoBack() + " "
					+ webView.getOriginalUrl());
			// getOriginalUrl is null when nothing has been loaded into the WebView yet, so the
			// start URL is loaded instead of a reload.
			if (webView.getOriginalUrl() == null)
				webView.loadUrl(url);
			else
				webView.reload();
			mHandler.sendEmptyMessage(handler_work_start);
			startTimeOut();
			isShowError = false;
			// Reload stays disabled until handler_error_show enables it again on the next error or
			// timeout.
			buttonReload.setEnabled(false);
		} else {
			ToastUtil.show(this, R.string.network_unavailable);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			MobclickAgent.onEvent(this,
					getString(R.string.ProductDescritptionActivity_button_back));
			finish();
			// Uses the same exit transition as onBackPressed.
			overridePendingTransition(R.anim.invariant_anim,
					R.anim.outdowntoup);
			break;

		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// finish and the transition run after super so that leaving with the back key uses the
		// custom exit animation.
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.invariant_anim, R.anim.outdowntoup);
	}
}

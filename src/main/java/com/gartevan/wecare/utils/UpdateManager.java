/*
 * Shows update prompts, downloads a new APK from a URL into a fixed folder on external storage,
 * then hands the file to the system installer. A caller passes the URL to checkUpdateInfo or
 * checkForceUpdateInfo, which opens a prompt dialog. Accepting starts a background thread running
 * mdownApkRunnable2 and opens a progress dialog. The worker fetches the file in HTTP Range chunks
 * through downloadPart and reaches the UI only by posting message codes to mHandler, which updates
 * the bar, installs the file or shows error dialogs. The worker and the dialogs share progress,
 * the timing fields and two volatile flags: interceptFlag stops the download and puash pauses it.
 */
package com.gartevan.wecare.utils;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gartevan.wecare.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

@SuppressLint({ "HandlerLeak", "SdCardPath" })
public class UpdateManager {
	// The folder's files are deleted before each download, so anything else stored there is lost.
	private static final String savePath = Environment.getExternalStorageDirectory().getPath() + "/wecare/update/";

	private static final String saveFileName = savePath + "WeCare.apk";

	// Message codes posted from the download thread to mHandler; each one selects a single UI
	// action in handleMessage.
	private static final int DOWN_UPDATE = 1;

	private static final int DOWN_OVER = 2;
	private static final int DOWN_INTERRUPT = 3;

	private static final int DOWN_FAILD = 4;
	private ProgressBar mProgress;

	private TextView download_count;
	// Percent of the file written, from 0 to 100, computed on the worker thread and read by
	// mHandler and the retry button.
	private int progress;

	private Thread downLoadThread;

	// Millisecond timestamps: lastTM marks when progress last grew, and the stall check measures
	// curTM against it.
	private long curTM, lastTM;
	private Dialog noticeDialog;

	private Dialog downloadDialog;

	private String updateMsg = null;

	private String apkUrl = null;

	private Context mContext;

	// Set by the cancel buttons and by dismissal of the progress dialog; the worker loops check it
	// only between reads, so a chunk already in flight finishes first.
	private volatile boolean interceptFlag = false;

	// Built without a Looper argument, so it binds to the thread that constructs UpdateManager,
	// which must have a Looper for these dialogs to work.
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case DOWN_UPDATE:
				if (mProgress != null) {
					mProgress.setProgress(progress);

				}
				if (download_count != null) {
					download_count.setText(progress + "%");
				}
				break;

			case DOWN_OVER:

				if (downloadDialog != null)
					downloadDialog.cancel();
				// The progress dialog is cancelled before the installer opens, which also runs its
				// dismiss listener.
				installApk();
				break;
			case DOWN_INTERRUPT:
				if (downloadDialog != null)
					downloadDialog.cancel();
                // DOWN_INTERRUPT comes from the worker when the file length is unknown or an
                // exception ends the download.
                showRemindDialog(R.string.warm_prompt, R.string.download_failed);
				break;
			case DOWN_FAILD:
				showFaildDialog();
				break;
			default:

				break;
			}
		}
	};

	private Resources resources = null;

	private final int BUFFER_SIZE = 5 * 1024;
	// Single-request variant: asks for bytes 0 through BUFFER_SIZE * 10 (51200), and before each
	// burst polls available() up to 1000 times at 30 ms, about 30 seconds, waiting for data.
	private Runnable mdownApkRunnable = new Runnable() {
		@Override
		public void run() {

			URL url;
			InputStream is = null;
			HttpURLConnection conn = null;
			try {
				url = new URL(apkUrl);
				conn = (HttpURLConnection) url.openConnection();
				conn.setReadTimeout(1000);
				conn.setDoInput(true);
				conn.setRequestProperty("Range", "bytes=0-" + BUFFER_SIZE * 10);
				conn.connect();

				long length = conn.getContentLength();

				is = conn.getInputStream();
				if (is != null) {
					File file = new File(savePath);
					// 如果目录不存在，那就建立这个目录
					if (!file.exists()) {
						file.mkdir();
					} else {
						if (file.isDirectory() && file.listFiles().length > 0) {
							// 目录存在并且有文件，删除文件
							File[] files = file.listFiles();
							for (File f : files) {
								f.delete();
							}
						}
					}

					File ApkFile = new File(saveFileName);
					FileOutputStream fos = new FileOutputStream(ApkFile);

					long count = 0;

					byte buf[] = new byte[BUFFER_SIZE];
					lastTM = System.currentTimeMillis();
					interceptFlag = false;
					
					while (true) {
						int rlen = is.available();		
						int rCount = 1000;
						while (!interceptFlag && rlen <= 0&&rCount>0) {
							Thread.sleep(30);
							rlen = is.available();		
							rCount--;
						}
						curTM = System.currentTimeMillis();
						Log.d("test101", "time:"+(curTM - lastTM));
						lastTM = curTM;
						while (!interceptFlag && rlen > 0) {
							int numread = is.read(buf, 0, rlen > BUFFER_SIZE ? BUFFER_SIZE : rlen);
							count += numread;
							rlen -= numread;
							fos.write(buf, 0, numread);
							// Example: 25600 bytes written of a 51200-byte length gives 50.
							progress = (int) (((float) count / length) * 100);
							mHandler.sendEmptyMessage(DOWN_UPDATE);
							if (progress >= 100) {
								mHandler.sendEmptyMessage(DOWN_OVER);
								break;
							}
						}
						if (interceptFlag) {
							// 关闭流才能停止httpconnect
							fos.close();
							is.close();
							break;
						}
					}
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException ie) {
				ie.printStackTrace();
				mHandler.sendEmptyMessage(DOWN_INTERRUPT);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	};

	public UpdateManager(Context context) {
		this.mContext = context;
		resources = context.getResources();
		updateMsg = resources.getString(R.string.latest_package);
	}

	// The worker thread reads apkUrl, so it must be set here before the prompt can start a
	// download.
	public void checkUpdateInfo(String url) {
		apkUrl = url;
		showNoticeDialog();
	}

	public void checkForceUpdateInfo(String url) {
		apkUrl = url;
		showForceUpdateNoticeDialog();
	}

	// The dialog can't be cancelled by back or by an outside touch; declining calls exitApp, so
	// refusing a forced update closes the app when a listener is set.
	private void showForceUpdateNoticeDialog() {
		if (mContext != null) {
			View v = LayoutInflater.from(mContext).inflate(R.layout.version_forceupdate_alert, null);
			Button download_btn = (Button) v.findViewById(R.id.download_btn);
			Button later_btn = (Button) v.findViewById(R.id.later_btn);

			download_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					noticeDialog.dismiss();
					// The thread starts before the progress dialog exists; the DOWN_UPDATE case
					// null-checks mProgress and download_count for such early messages.
					downloadApk();
					showDownloadDialog();
				}
			});
			later_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					noticeDialog.dismiss();
					if (forceUpdateListener != null) {
						forceUpdateListener.exitApp();
					}
				}
			});

			noticeDialog = new Dialog(mContext, R.style.dialog);
			noticeDialog.setContentView(v);
			noticeDialog.setCanceledOnTouchOutside(false);
			noticeDialog.setCancelable(false);
			noticeDialog.show();
		}
	}

	// Same flow as the forced prompt but with the version_update_alert layout; its later button
	// also calls exitApp when a listener is set.
	private void showNoticeDialog() {
		if (mContext != null) {
			View v = LayoutInflater.from(mContext).inflate(R.layout.version_update_alert, null);
			Button download_btn = (Button) v.findViewById(R.id.download_btn);
			Button later_btn = (Button) v.findViewById(R.id.later_btn);

			download_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					noticeDialog.dismiss();
					downloadApk();
					showDownloadDialog();
				}
			});
			later_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					noticeDialog.dismiss();
					if (forceUpdateListener != null) {
						forceUpdateListener.exitApp();
					}
				}
			});

			noticeDialog = new Dialog(mContext, R.style.dialog);
			noticeDialog.setContentView(v);
			noticeDialog.setCanceledOnTouchOutside(false);
			noticeDialog.setCancelable(false);
			noticeDialog.show();
		}
	}

	// An outside touch can't close it, but back can; any dismissal, including the cancel() calls
	// in mHandler, runs the dismiss listener, which sets interceptFlag and calls exitApp.
	private void showDownloadDialog() {
		View v = LayoutInflater.from(mContext).inflate(R.layout.version_update_progress_download, null);
		download_count = (TextView) v.findViewById(R.id.download_count);

		mProgress = (ProgressBar) v.findViewById(R.id.progress);
		Button ancel_btn = (Button) v.findViewById(R.id.cancel_btn);
		ancel_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				downloadDialog.dismiss();

				// Setting the flag makes the worker leave its loop at the next check.
				interceptFlag = true;
				if (forceUpdateListener != null) {
					forceUpdateListener.exitApp();
				}

			}
		});
		downloadDialog = new Dialog(mContext, R.style.dialog);
		downloadDialog.setContentView(v);
		downloadDialog.setCanceledOnTouchOutside(false);
		downloadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				interceptFlag = true;
				if (forceUpdateListener != null) {
					forceUpdateListener.exitApp();
				}
			}
		});
		downloadDialog.show();

	}
	
	 // Fills the title and summary from string resource ids; confirming calls exitApp. Nothing is
	 // shown when no context is held.
	 public void showRemindDialog(int title_resid, int summary_resid) {
	        if (mContext == null) {
	            return;
	        }
	        View view = LayoutInflater.from(mContext).inflate(R.layout.remind_unchoice_dialog, null, false);
	        final Dialog dialog = new Dialog(mContext, R.style.plan_dialog);
	        dialog.setContentView(view);
	        dialog.show();

	        TextView titleView = (TextView)view.findViewById(R.id.title);
	        titleView.setText(title_resid);

	        TextView summaryView = (TextView)view.findViewById(R.id.summary);
	        summaryView.setText(summary_resid);

	        Button confirm_btn = (Button)view.findViewById(R.id.confirm_btn);
	        confirm_btn.setOnClickListener(new View.OnClickListener() {

	            @Override
	            public void onClick(View v) {
	                dialog.dismiss();
	                if (forceUpdateListener != null) {
	                    forceUpdateListener.exitApp();
	                }
	               
	            }
	        });
	    }
	 
	 // Shown after the worker has seen no progress for over 30 seconds and has set puash to pause
	 // itself.
	 public void showFaildDialog(){
	        if(mContext == null){
	            return ;
	        }
	        View view = LayoutInflater.from(mContext).inflate(R.layout.remind_faild_dialog, null, false);
	        final Dialog dialog = new Dialog(mContext, R.style.plan_dialog);
	        dialog.setContentView(view);
	        dialog.show();
	        Button cannelbtn = (Button) view.findViewById(R.id.cannel_btn);
			cannelbtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clearing the pause lets the worker loop run again, and the interceptFlag set
					// next makes it exit instead of downloading.
					puash = false;
					interceptFlag = true;
					if (downloadDialog != null)
						downloadDialog.cancel();
					dialog.dismiss();
					if (forceUpdateListener != null) {
						forceUpdateListener.exitApp();
					}
				}
			});
			Button restart_btn = (Button) view.findViewById(R.id.restart_btn);
			restart_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					puash = false;
					// Resetting lastTM and lastProgress to the values from the last loop pass
					// gives the worker a new 30-second window before it can report another stall.
					lastTM = curTM;
					lastProgress = progress;
					dialog.dismiss();
				}
			});
	    }

	// Requests bytes startPosition through endPosition inclusive, appends them to fos and returns
	// the count written. It reads until the reported content length is used up or interceptFlag is
	// set. Errors are only logged, so a failed request returns the bytes written so far, possibly
	// 0.
	private int downloadPart(FileOutputStream fos, URL url, int startPosition, int endPosition) {
		int wr_size = startPosition;
		int wlen = 0;
		HttpURLConnection conn = null;
		InputStream is = null;
		try {
			conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(3000);
			conn.setDoInput(true);
			conn.setRequestProperty("Range", "bytes=" + startPosition + "-" + endPosition);
			conn.connect();
			long length = conn.getContentLength();
			is = conn.getInputStream();
			if (is != null && fos != null) {
				byte buf[] = new byte[BUFFER_SIZE];
				lastTM = System.currentTimeMillis();
				while (!interceptFlag && length > 0) {
					int numread = is.read(buf, 0, BUFFER_SIZE);
					fos.write(buf, 0, numread);
					wr_size += numread;
					length -= numread;
					wlen += numread;
				}
				fos.flush();
				is.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (conn != null) {
			conn.disconnect();
		}
		return wlen;
	}

	// Chunked variant: one connection reads only the content length, then the file is fetched in
	// 102400-byte (2048 * 50) Range requests.
	private Runnable mdownApkRunnable2 = new Runnable() {

		@Override
		public void run() {
			URL url = null;
			HttpURLConnection conn = null;
			FileOutputStream fos = null;
			int fileLength = 0;
			int count = 0;
			try {
				url = new URL(apkUrl);
				conn = (HttpURLConnection) url.openConnection();
				conn.setReadTimeout(1000);
				conn.setDoInput(true);
				fileLength = conn.getContentLength();
				Log.d("tag", "length=" + fileLength);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (conn != null) {
				conn.disconnect();
			}
			// Without a positive length progress can't be computed, so the download stops with
			// DOWN_INTERRUPT.
			if (fileLength <= 0) {
				mHandler.sendEmptyMessage(DOWN_INTERRUPT);
				return;
			}
			try {
				File file = new File(savePath);
				// 如果目录不存在，那就建立这个目录
				if (!file.exists()) {
					file.mkdirs();
				} else {
					if (file.isDirectory() && file.listFiles().length > 0) {
						// 目录存在并且有文件，删除文件
						File[] files = file.listFiles();
						for (File f : files) {
							f.delete();
						}
					}
				}
				File ApkFile = new File(saveFileName);
				fos = new FileOutputStream(ApkFile);

				int startPosition = 0;
				interceptFlag = false;
				while (!interceptFlag && progress < 100) {
					if (puash) {
						Thread.sleep(100);
						continue;
					}
					int downLen;// 一次下载的个数
					// Example: fileLength 250000 gives requests 0-102399, 102400-204799 and
					// 204800-307199; the last returns 45200 bytes, and progress reads 40, 81, then
					// 100.
					if (fileLength > count) {
						downLen = 2048 * 50;
					} else {
						downLen = fileLength - count;
					}
					// 获取部分文件流信息
					int len = downloadPart(fos, url, startPosition, startPosition + downLen - 1);
					startPosition += len;
					count += len;
					progress = (int) (((float) count / fileLength) * 100);
					curTM = System.currentTimeMillis();
					// Stall check: if progress hasn't risen for more than 30 seconds, the worker
					// pauses itself and asks the user through DOWN_FAILD.
					if (progress > lastProgress) {
						lastTM = curTM;
						lastProgress = progress;
					} else {
						if ((curTM - lastTM) > 1000 * 30) {
							puash = true;
							mHandler.sendEmptyMessage(DOWN_FAILD);
						}
					}
					mHandler.sendEmptyMessage(DOWN_UPDATE);
					if (progress >= 100) {
						// 关闭文件，否则安装不了
						fos.close();
						// Setting fos to null keeps the cleanup below from closing the stream a
						// second time.
						fos = null;
						mHandler.sendEmptyMessage(DOWN_OVER);
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(DOWN_INTERRUPT);
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	};

	private void downloadApk() {

		// Each call builds and starts a new thread.
		downLoadThread = new Thread(mdownApkRunnable2);
		downLoadThread.start();

	}

	private int lastProgress = 0;
	// Pause flag set by the worker on a stall and cleared by either button of the failure dialog;
	// while it is true the worker sleeps in 100 ms steps.
	private volatile boolean puash = false;

	private void installApk() {
		File apkfile = new File(saveFileName);
		if (!apkfile.exists()) {
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
		mContext.startActivity(i);
	}

	public ForceUpdateListener getForceUpdateListener() {
		return forceUpdateListener;
	}

	public void setForceUpdateListener(ForceUpdateListener forceUpdateListener) {
		this.forceUpdateListener = forceUpdateListener;
	}

	private ForceUpdateListener forceUpdateListener = null;

	// Callback used to close the app when the user declines an update, cancels or dismisses the
	// progress dialog, or confirms an error dialog.
	public interface ForceUpdateListener {

		public void exitApp();
	}

}

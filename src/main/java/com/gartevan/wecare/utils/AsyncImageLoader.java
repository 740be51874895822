/*
 * Loads bitmaps for image URLs through one shared instance, trying an in-memory map of soft
 * references first, then a file named after the URL's last path segment in a caller-given
 * directory, and finally a download on a new thread. Cached and local hits are returned directly
 * with no callback. When a download starts, loadDrawable returns null and the bitmap arrives later
 * through ImageCallback, posted by a Handler made on the calling thread. The download thread
 * stores its result in the shared map and can also save it to the directory as JPEG.
 */
package com.gartevan.wecare.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.gartevan.wecare.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AsyncImageLoader {
	public static AsyncImageLoader imageLoader = null;
	private static Context mContext;
	private Map<String, SoftReference<Bitmap>> imageCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>();

	/**
	 * Only the first call's context is kept; contexts passed later are ignored.
	 */
	public static AsyncImageLoader getInstance(Context context) {
		if (imageLoader == null) {
			imageLoader = new AsyncImageLoader();
			mContext = context;
		}
		return imageLoader;
	}

	public interface ImageCallback {
		public void imageLoaded(Bitmap bitmap, String imageUrl);
	}

	public Bitmap loadDrawable(final String imageUrl, String dir,
			boolean isSaveIcon, final ImageCallback callback) {
		Bitmap bitmap = null;
		if (null != imageUrl && !"".equals(imageUrl)) {
			if (imageCache.containsKey(imageUrl)) {
				SoftReference<Bitmap> softReference = imageCache.get(imageUrl);
				// A cleared soft reference falls through to the file and network lookup, whose
				// result replaces the entry.
				if (softReference.get() != null) {
					return softReference.get();
				}
			}
			String imgName = imageUrl.substring(
					imageUrl.lastIndexOf("/") + 1, imageUrl.length());
			bitmap = getSDCardImg(imgName, isSaveIcon, dir);
			if (bitmap == null) {
				// Built on the calling thread so imageLoaded runs there rather than on the
				// download thread.
				final Handler handler = new Handler() {
					@Override
					public void handleMessage(Message message) {
						callback.imageLoaded((Bitmap) message.obj, imageUrl);
					}
				};
				// The method then returns null; the caller gets this bitmap only through the
				// callback.
				new loadThread(imageUrl, dir, handler, isSaveIcon).start();
			}
		} else {
			bitmap = getDefaultBitmap(R.drawable.app_bg).get();
		}
		return bitmap;
	}

	public Bitmap getSDCardImg(String imgName, boolean isSaveIcon, String dir) {
		Bitmap bitmap = null;
		if (AppUtils.isSDCardOK()) {
			String imgPath = dir + imgName;
			bitmap = AppUtils.getImgFromLocal(imgPath);
			if (bitmap != null) {
				return bitmap;
			}
		}
		return bitmap;
	}

	class loadThread extends Thread {
		Handler handler;
		String imgUrl;
		String localDir;
		boolean isSaveIcon;

		loadThread(String imgUrl, String dir, Handler handler,
				boolean isSaveIcon) {
			this.imgUrl = imgUrl;
			this.handler = handler;
			this.isSaveIcon = isSaveIcon;
			this.localDir = dir;
		}

		@Override
		public void run() {
			super.run();
			Bitmap drawable = loadImageFromUrl(imgUrl, localDir, AsyncImageLoader.mContext, isSaveIcon);
			// A failed download caches a reference to null, and the callback receives null.
			imageCache.put(imgUrl, new SoftReference<Bitmap>(drawable));
			handler.sendMessage(handler.obtainMessage(0, drawable));
		}

	}

	public Bitmap loadImageFromUrl(String urlString, String localDir,
			Context context, boolean isSaveIcon) {
		Bitmap drawable = null;
		try {
			// The literal text "null" is handled like an empty URL and gives null.
			if (!urlString.equals("null") && !urlString.equals("")) {
				urlString = urlString.replace("\\", "/");
				Drawable image;
				if (urlString
						.endsWith(".sc")) {
					// ".sc" images are fetched as ".jpg", but saved under the original name
					String jpgUrl = urlString.substring(0,
							urlString.length() - 3) + ".jpg";
					image = openDrawable(jpgUrl);
				} else {
					image = openDrawable(urlString);
				}
				// A saved image is returned as re-read from its file, an unsaved one as fetched.
				if (null != image && isSaveIcon
						&& AppUtils.isSDCardOK()) {
					File imgFile = null;
					// Named from the URL before any ".jpg" swap, matching the name loadDrawable
					// looks for in the same directory.
					imgFile = new File(
							localDir
									+ urlString.substring(
											urlString.lastIndexOf("/") + 1,
											urlString.length()));
					// Any drawable that is not a BitmapDrawable throws here and the catch below
					// returns null.
					Bitmap bitmap = ((BitmapDrawable) image).getBitmap();
					BufferedOutputStream bos = null;
					bos = new BufferedOutputStream(
							new FileOutputStream(imgFile));
					try {
						bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
						bos.flush();
					} finally {
						bos.close();
					}
					Bitmap realBitmap = AppUtils
							.getImgFromLocal(imgFile.getAbsolutePath());
					drawable = realBitmap;
				} else if (null != image) {
					drawable = ((BitmapDrawable) image).getBitmap();
				}
			}
		} catch (Exception e) {
			// Network, file and cast failures all end with a null result.
			e.printStackTrace();
			return null;
		}
		return drawable;
	}

	private static Drawable openDrawable(String url) throws IOException {
		InputStream is = new URL(url).openStream();
		try {
			return Drawable.createFromStream(is, "src");
		} finally {
			is.close();
		}
	}

	private static SoftReference<Bitmap> getDefaultBitmap(int id) {
		Bitmap deaultBitmap = AppUtils.getRoundBitmap(mContext
				.getResources().getDrawable(id), 8);
		// The bitmap is rebuilt on each call and not cached; loadDrawable dereferences it at once.
		SoftReference<Bitmap> softReference = new SoftReference<Bitmap>(
				deaultBitmap);
		return softReference;
	}
}

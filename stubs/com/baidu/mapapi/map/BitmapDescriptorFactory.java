/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves: marker images from the app's
 * resources (through the context given to SDKInitializer) or from a bitmap.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.baidu.mapapi.SDKInitializer;

public final class BitmapDescriptorFactory {
	public static BitmapDescriptor fromResource(int resourceId) {
		Context context = SDKInitializer.getContext();
		if (context == null) {
			throw new IllegalStateException("SDKInitializer.initialize was not called");
		}
		return new BitmapDescriptor(BitmapFactory.decodeResource(context.getResources(), resourceId));
	}

	public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
		return new BitmapDescriptor(bitmap);
	}
}

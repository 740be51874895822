/*
 * Stand-in for the Baidu panorama SDK (com.baidu.lbsapi), which no registry serves: the panorama engine's manager.
 * The engine and its key check are services of the maker and are not rebuilt: init only keeps the listener.
 */
package com.baidu.lbsapi;

import android.content.Context;

public class BMapManager {
	private MKGeneralListener listener;

	public BMapManager(Context context) {
	}

	public boolean init(MKGeneralListener listener) {
		this.listener = listener;
		return true;
	}
}

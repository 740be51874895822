/*
 * Stand-in for the Baidu panorama SDK (com.baidu.lbsapi), which no registry serves: hears the result of the SDK's
 * key check. The key check is a service of the maker and is not rebuilt, so the stand-in never calls it.
 */
package com.baidu.lbsapi;

public interface MKGeneralListener {
	void onGetPermissionState(int state);
}

/*
 * Reads the app's own package data: the version code, or 0 when the package lookup fails, and
 * manifest meta-data values as text.
 */
package com.lordalia.ysdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 应用包信息: 版本号与 manifest 的 meta-data
 */
public class DeviceState {

	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	public static String getMetaData(Context context, String name) {
		try {
			Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			// A value of any type becomes text through String.valueOf, e.g. an integer 5 becomes
			// "5"; a missing bundle or a missing key gives "".
			return metaData == null || metaData.get(name) == null ? "" : String.valueOf(metaData.get(name));
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}

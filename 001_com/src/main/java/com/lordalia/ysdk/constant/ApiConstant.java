/*
 * Holds the start-type endpoint and reads the app id from the application meta-data YSDK_APP_ID,
 * giving an empty string when it is absent.
 */
package com.lordalia.ysdk.constant;

import android.content.Context;

import com.lordalia.ysdk.utils.DeviceState;

/**
 * 接口地址与应用配置
 */
public class ApiConstant {

	/** 启动方式接口 */
	public static String GET_START_TYPE = "http://127.0.0.1:8090/start/type";

	public static String getAppid(Context context) {
		return DeviceState.getMetaData(context, "YSDK_APP_ID");
	}
}

/*
 * Builds the headers each API call sends: app id and channel from the manifest meta-data, the
 * stored device UUID, and the app's version code as text.
 */
package com.lordalia.ysdk.core;

import android.content.Context;

import com.lordalia.ysdk.constant.ApiConstant;
import com.lordalia.ysdk.utils.ChannelUtils;
import com.lordalia.ysdk.utils.DeviceState;
import com.lordalia.ysdk.utils.Global;

import java.util.HashMap;
import java.util.Map;

/**
 * 接口请求的公共请求头
 */
public class ApiContext {

	public static Map<String, String> getHeaders(Context context) {
		Map<String, String> headers = new HashMap<>();
		// Missing meta-data gives an empty value rather than null, because DeviceState.getMetaData
		// returns "".
		headers.put("appId", ApiConstant.getAppid(context));
		headers.put("channel", ChannelUtils.getXiaoYSDKChannel(context));
		headers.put("uuid", Global.getUUID(context));
		headers.put("versionCode", String.valueOf(DeviceState.getVersionCode(context)));
		return headers;
	}
}

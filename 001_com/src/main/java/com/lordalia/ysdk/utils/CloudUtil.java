package com.lordalia.ysdk.utils;

import com.lordalia.ysdk.business.SdkHelper;

/**
 * 包的云游戏类型 (manifest meta-data YSDK_CLOUD_TYPE):
 * "cloud" 云游戏包, "sub_pack_stream" 融合包, 其它为原生包
 */
public class CloudUtil {

	public static String getCloudType() {
		return DeviceState.getMetaData(SdkHelper.getContext(), "YSDK_CLOUD_TYPE");
	}

	public static boolean isCloud() {
		return "cloud".equalsIgnoreCase(getCloudType());
	}
}

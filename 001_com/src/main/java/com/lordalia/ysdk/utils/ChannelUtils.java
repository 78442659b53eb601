/*
 * Reads the channel name from the application meta-data YSDK_CHANNEL and uses it to pick the asset
 * that holds the privacy text.
 */
package com.lordalia.ysdk.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 渠道与渠道隐私政策
 */
public class ChannelUtils {

	public static String getXiaoYSDKChannel(Context context) {
		return DeviceState.getMetaData(context, "YSDK_CHANNEL");
	}

	/**
	 * 读取 assets/privacy/渠道.txt, 没有时返回空串
	 */
	public static String getPrivacyWithAsset(Context context) {
		// The asset is copied in 4096-byte chunks and decoded as UTF-8; an IOException from
		// opening or from reading gives the empty string.
		try (InputStream in = context.getAssets().open("privacy/" + getXiaoYSDKChannel(context) + ".txt")) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toString("UTF-8");
		} catch (IOException e) {
			return "";
		}
	}
}

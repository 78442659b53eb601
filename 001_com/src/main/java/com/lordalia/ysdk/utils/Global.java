/*
 * getUUID reads machine_uuid from the ysdk preferences and stores a random UUID when the value is
 * empty; synchronized keeps two concurrent first calls in one process from saving different ids.
 */
package com.lordalia.ysdk.utils;

import android.content.Context;
import android.text.TextUtils;

import java.util.UUID;

/**
 * 设备唯一标识: 首次生成后保存, 之后保持不变
 */
public class Global {

	private static final String KEY_UUID = "machine_uuid";

	public static synchronized String getUUID(Context context) {
		PreferenceUitl preference = PreferenceUitl.getInstance(context);
		String uuid = preference.getString(KEY_UUID, "");
		if (TextUtils.isEmpty(uuid)) {
			uuid = UUID.randomUUID().toString();
			preference.saveString(KEY_UUID, uuid);
		}
		return uuid;
	}
}

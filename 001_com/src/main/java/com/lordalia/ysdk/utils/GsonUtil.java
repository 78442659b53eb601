/*
 * Shares one Gson instance to turn JSON text into an object of the given class.
 */
package com.lordalia.ysdk.utils;

import com.google.gson.Gson;

public class GsonUtil {

	private static final Gson GSON = new Gson();

	public static <T> T json2Bean(String json, Class<T> clazz) {
		return GSON.fromJson(json, clazz);
	}
}

/*
 * Wraps the private ysdk_preference SharedPreferences file with typed getters and savers;
 * getInstance builds a new wrapper on each call, and every wrapper is backed by that same file.
 */
package com.lordalia.ysdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 读写
 */
public class PreferenceUitl {

	private static final String FILE_NAME = "ysdk_preference";
	private final SharedPreferences sp;

	private PreferenceUitl(Context context) {
		// Using the application context keeps the wrapper from holding on to an activity.
		sp = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	public static PreferenceUitl getInstance(Context context) {
		return new PreferenceUitl(context);
	}

	public String getString(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	public void saveString(String key, String value) {
		// apply() updates the in-memory values at once and writes to disk in the background, so a
		// read right after a save already sees the new value.
		sp.edit().putString(key, value).apply();
	}

	public boolean getBoolean(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}

	public void saveBoolean(String key, boolean value) {
		sp.edit().putBoolean(key, value).apply();
	}

	public int getInt(String key, int defValue) {
		return sp.getInt(key, defValue);
	}

	public void saveInt(String key, int value) {
		sp.edit().putInt(key, value).apply();
	}
}

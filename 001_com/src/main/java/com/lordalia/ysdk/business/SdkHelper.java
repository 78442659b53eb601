/*
 * getContext returns null until init has stored the application; CloudUtil reads manifest
 * meta-data through it.
 */
package com.lordalia.ysdk.business;

import android.app.Application;
import android.content.Context;

/**
 * 保存应用上下文, 供无 Context 的工具类使用
 */
public class SdkHelper {

	private static Application application;

	public static void init(Application app) {
		application = app;
	}

	public static Context getContext() {
		return application;
	}
}

/*
 * Chooses a splash image for an ImageView. getInstance builds a new loader around a directory path
 * on every call, and setImage decodes splash.png from that directory or falls back to the drawable
 * ysdk_splash_default, then logs which source it used.
 */
package com.lordalia.ysdk.business;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.lordalia.ysdk.utils.LOG;
import com.lordalia.ysdk.utils.ResourceUtil;

import java.io.File;

/**
 * 闪屏图: 优先用缓存目录下的 splash.png, 没有时用默认图
 */
public class SplashLoader {

	private static final String SPLASH_FILE = "splash.png";
	private static final String DEFAULT_SPLASH = "ysdk_splash_default";
	private final Context context;
	private final String path;

	private SplashLoader(Context context, String path) {
		// Keeps the application context, so the loader doesn't hold on to an activity.
		this.context = context.getApplicationContext();
		this.path = path;
	}

	public static SplashLoader getInstance(Context context, String path) {
		return new SplashLoader(context, path);
	}

	public void setImage(ImageView imageView, String appId, String channel) {
		File cache = new File(path, SPLASH_FILE);
		// A missing file and a file that can't be decoded both give null, so both lead to the
		// default drawable.
		Bitmap bitmap = cache.isFile() ? BitmapFactory.decodeFile(cache.getAbsolutePath()) : null;
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			imageView.setImageResource(ResourceUtil.getDrawableId(context, DEFAULT_SPLASH));
		}
		LOG.i("SplashLoader", "appId:" + appId + " channel:" + channel + " cached:" + (bitmap != null));
	}
}

/*
 * Gathers device facts: memory from ActivityManager and /proc/meminfo, the CPU name from
 * /proc/cpuinfo with a Build fallback, and the GL ES and OS versions. Both proc-file readers share
 * readProcLine, which returns the first line that starts with the key and contains a colon, or
 * null when nothing matches or reading fails.
 */
package com.lordalia.ysdk.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * 设备信息: 内存, 机型, CPU, GPU, 系统版本
 */
public class DeviceInfoManager {

	/** 可用内存(字节) */
	public static long getFreeMemoryLong(Context context) {
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
		return memoryInfo.availMem;
	}

	/** 总内存(字节), 读自 /proc/meminfo 的 MemTotal */
	public static long getTotalMemoryByConfig() {
		String memTotal = readProcLine("/proc/meminfo", "MemTotal");
		if (memTotal == null) {
			return 0;
		}
		// Strips every non-digit and scales kB to bytes, e.g. "MemTotal: 3906276 kB" becomes
		// 3906276 * 1024 = 4000026624; a missing line gives 0.
		return Long.parseLong(memTotal.replaceAll("\\D+", "")) * 1024;
	}

	public static String getPhoneModel() {
		return Build.MODEL;
	}

	/** CPU 型号, 读自 /proc/cpuinfo, 没有时用 Build.HARDWARE */
	public static String getCpuString() {
		// Keys are tried in this order and the first one with a matching line wins; when none
		// matches, Build.HARDWARE is returned.
		String[] keys = {"Hardware", "model name", "Processor"};
		for (String key : keys) {
			String line = readProcLine("/proc/cpuinfo", key);
			if (line != null) {
				// Keeps the text after the first colon, trimmed, e.g. "model name : X" yields "X".
				return line.substring(line.indexOf(':') + 1).trim();
			}
		}
		return Build.HARDWARE;
	}

	public static String getMaxOpenGlVersion(Context context) {
		return ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
				.getDeviceConfigurationInfo().getGlEsVersion();
	}

	public static String getPhoneRelease() {
		return Build.VERSION.RELEASE;
	}

	public static String getPhoneSDK() {
		return String.valueOf(Build.VERSION.SDK_INT);
	}

	private static String readProcLine(String file, String key) {
		try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.startsWith(key) && line.contains(":")) {
					return line;
				}
			}
		} catch (IOException e) {
			LOG.i("DeviceInfoManager", "read " + file + " failed: " + e.getMessage());
		}
		return null;
	}
}

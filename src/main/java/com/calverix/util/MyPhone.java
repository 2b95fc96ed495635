/*
 * Reads facts about this device and app, such as screen size, ANDROID_ID, the manufacturer, brand
 * and model, the OS release and the app's version name and code, through the application context.
 * Each call reads the value again, and nothing is cached.
 */
package com.calverix.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.calverix.app.MyApplication;

/** 本机信息（登录、注册时上报） */
public class MyPhone {
	/**
	 * Uses the application context, so these methods work from any thread without an Activity.
	 */
	private static Context context() {
		return MyApplication.getAppContext();
	}

	public static int getScreenWidth() {
		return context().getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * Pixels of the current display metrics; width and height change places when the screen
	 * rotates.
	 */
	public static int getScreenHeight() {
		return context().getResources().getDisplayMetrics().heightPixels;
	}

	public static String getDeviceId() {
		return Settings.Secure.getString(context().getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getDeviceType() {
		return "android";
	}

	public static String getManufacturer() {
		return Build.MANUFACTURER;
	}

	public static String getBrand() {
		return Build.BRAND;
	}

	public static String getName() {
		return Build.MODEL;
	}

	public static String getAndroidVersion() {
		// Prefixes the release string, for example release "10" gives "Android 10".
		return "Android " + Build.VERSION.RELEASE;
	}

	public static String getVersion() {
		return packageInfo().versionName;
	}

	public static int getVersionCode() {
		return packageInfo().versionCode;
	}

	/**
	 * The app always looks up its own package, so NameNotFoundException is only rethrown
	 * unchecked.
	 */
	private static PackageInfo packageInfo() {
		try {
			return context().getPackageManager().getPackageInfo(context().getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}

/*
 * Collects the app's package name, version and device make, model and OS release into one shared
 * object, which toJson turns into a JSON string with Gson. init must run before toJson, since
 * toJson only reads the instance that init stores.
 */
package no.vg.pluss.services.utils;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.gson.Gson;

/**
 * 
 * Device info object
 * 
 */
public class DeviceInfo {

	private static DeviceInfo instance;

	private String appId = null;
	private String appVersion = null;
	private String deviceModel = null;
	private String deviceOS = "Android";
	private String deviceOSVersion = android.os.Build.VERSION.RELEASE;
	private String deviceType = "mobile";

	private DeviceInfo(String appId, String appVersion, String deviceModel) {
		this.appId = appId;
		this.appVersion = appVersion;
		this.deviceModel = deviceModel;
	}

	public static void init(Application application) {
		try {
			PackageInfo info = application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
			// The version reads like "2.1 (21)", built from versionName and versionCode, and the
			// model joins manufacturer and model with a space. If the package lookup throws, the
			// stored instance is left unchanged.
			DeviceInfo.instance = new DeviceInfo(application.getPackageName(),
					String.format("%s (%s)", info.versionName, info.versionCode),
					String.format("%s %s", android.os.Build.MANUFACTURER, android.os.Build.MODEL));
		} catch (PackageManager.NameNotFoundException e) {
			 LogUtil.error(DeviceInfo.class.getSimpleName(), "Failed to initialize device info", e);
		}

	}

	public static String toJson() {
		return new Gson().toJson(DeviceInfo.instance);
	}
}

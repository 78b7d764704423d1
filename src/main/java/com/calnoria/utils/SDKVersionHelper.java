/*
 * Static checks of the running device's API level against Honeycomb, Jelly Bean and KitKat; each
 * returns true at that level or above.
 */
package com.calnoria.utils;

public class SDKVersionHelper {
	public static boolean isHoneyCombSDKOrGreater() {
		return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB;
	}
	
	public static boolean isJellyBeanSDKOrGreater() {
		return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN;
	}
	
	public static boolean isKitkatSDKOrGreater() {
		return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT;
	}
}

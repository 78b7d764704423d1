/*
 * Reads device and app properties once, in the constructor, into a map keyed by ATParams.KEY
 * names, and renders them as a URL query fragment. Each property is read in its own try block, so
 * a failure only logs and leaves that key absent. Most values pass through removeSpaces. The
 * client id is the MD5 hex of the Android ID and is also kept for getUniqueId.
 */
package com.at;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings.Secure;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

public class ATPhoneInformation extends HashMap<String, String> {
	private static final String LOG_TAG = "AT";
	
	/**
	 * Null if reading or hashing the Android ID failed.
	 */
	private String uniqueId;
	public ATPhoneInformation(Context context) {
		init(context);
		
	}
	
	private void init(Context context) {
		PackageManager pm = context.getPackageManager();
		String packageName = context.getPackageName();
				
		ContentResolver cr = context.getContentResolver();

		try {
			// Dashes are replaced before spaces are stripped and the text is lowercased, so locale
			// en_US gives "en_us".
			put(ATParams.KEY.LNG, removeSpaces(Locale.getDefault().toString().replaceAll("-", "_")));
		}catch (Throwable e) {
			Log.d(LOG_TAG, "PhoneInformation() Unable to get Locale");
		}
		try {
			put(ATParams.KEY.MDL, removeSpaces(Build.MODEL));
		}catch (Throwable e) {
			Log.d(LOG_TAG, "PhoneInformation() Unable to get Model");
		}
		try {
			// Release "13" gives "[android]-[13]".
			put(ATParams.KEY.OS,  
					removeSpaces("[android]-"
							+ '[' + android.os.Build.VERSION.RELEASE + ']'));
		}catch (Throwable e) {
			Log.d(LOG_TAG, "PhoneInformation() Unable to get os version");
		}
		try {
			PackageInfo pi = pm.getPackageInfo(packageName, 0);
			put(ATParams.KEY.APVR, '[' + removeSpaces(pi.versionName) + ']');
			
		}catch (Throwable e) {
			Log.d(LOG_TAG, "PhoneInformation() Unable to get application version");
		}
		try {
			uniqueId = removeSpaces(Secure.getString(cr, Secure.ANDROID_ID));
			// A null Android ID makes md5Hash throw, so the catch leaves uniqueId null and
			// IDCLIENT unset.
			uniqueId = md5Hash(uniqueId);
			put(ATParams.KEY.IDCLIENT, uniqueId);
		}catch (Throwable e) {
			Log.d(LOG_TAG, "PhoneInformation() Unable to get client id");
		}
		try {
			StringBuilder szValue = new StringBuilder();
			// The regex removes every non-word character and every underscore, keeping only
			// letters and digits, so brand "My-Brand_2" gives "[mybrand2]".
			szValue.append('[').append(removeSpaces(android.os.Build.BRAND.replaceAll("(\\W)|(_)", ""))).append(']')
			.append('-').append('[').append(removeSpaces(android.os.Build.MODEL.replaceAll("(\\W)|(_)", ""))).append(']');
			
			put(ATParams.KEY.MFMD, szValue.toString());
		}catch (Throwable e) {
			Log.d(LOG_TAG, "PhoneInformation() Unable to get mark and model");
		}
		try {
			 DisplayMetrics metrics = new DisplayMetrics();
			 WindowManager wm = (WindowManager)context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
			 wm.getDefaultDisplay().getMetrics(metrics);
			 // Pixel size of the default display, width then height, for example "1080x2340".
			 put(ATParams.KEY.RES, metrics.widthPixels + "x" + metrics.heightPixels);
		 }catch (Throwable e) {
			 Log.d(LOG_TAG, "PhoneInformation() Unable to get resolution");
		 }
		
	}
	
	/**
	 * Returns lowercase hex without leading zeros, so a digest that starts with a zero byte yields
	 * fewer than 32 characters. Returns null if MD5 is unavailable.
	 */
	private String  md5Hash(String szVal) {
		try {
			final MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(szVal.getBytes(), 0, szVal.length());
			return new BigInteger(1, md5.digest()).toString(16);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	private String removeSpaces(String string) {
		if (string == null) {
			return null;
		}
		if ("".equals(string)) {
			return string;
		}
		// Splits on plain spaces only, so tabs stay. The result is lowercased, so "Big Phone"
		// becomes "bigphone".
		StringTokenizer st = new StringTokenizer(string, " ", false);
		StringBuffer sb = new StringBuffer();
		while (st.hasMoreElements()) {
			sb.append(st.nextElement());
		}
		return sb.toString().toLowerCase();
	}
	
	public String getUniqueId() {
		return uniqueId;
	}
	
	/**
	 * As in ATParams, these values are appended URL-encoded. Empty and null values are skipped.
	 */
	public String toString() {						
		final StringBuilder oSb = new StringBuilder();
		
		// Uses HashMap order, so the order of keys in the output is not fixed.
		for (Map.Entry<String, String> entry : this.entrySet()) {
			final String szKey = entry.getKey();
			final String szValue = entry.getValue();
			if(!TextUtils.isEmpty(szValue)) {
				oSb.append("&").append(szKey).append("=").append(URLEncoder.encode(szValue));
			}
		}

		return oSb.toString();
	}
}

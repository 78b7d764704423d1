/*
 * Routes debug, info and error messages to Android's Log, always under one fixed tag, with the
 * caller's tag folded into the message text. A single static switch, set through set, turns all
 * three levels on or off at once.
 */
package no.vg.pluss.services.utils;

import android.util.Log;

/**
 * Wrapper class for the logging facilites in Android
 * 
 */
public class LogUtil {
    private static final String DEFAULT_LOG_TAG = "IVY";
    private static boolean enabled = true;
	
	public static void debug(String message) {
		debug(null, message);
	}
	
	public static void debug(String logTag, String message) {
		logDebug(logTag, message);
	}
	
	public static void error(String message) {
		error("", message, null);
	}
	
	public static void error(String logTag, String message) {
		error(logTag, message, null);
	}
	
	public static void error(String logTag, String message, Throwable throwable) {
		logError(logTag, message, throwable);
	}
	
	public static void error(String message, Throwable throwable) {
		error("", message, throwable);
	}
	
	/**
	 * A null tag or message adds nothing, but an empty tag still adds the separator: error("x")
	 * passes "" and yields " : x", while debug("x") passes null and yields "x".
	 */
	private static String formatMessage(String logTag, String message) {
		String header = "";
		header += ((null == logTag)? "" : logTag + " : ");
		header += ((null == message)? "" : message);
		return header;
	}
	
	public static void info(String message) {
		info(null, message);
	}
	
	public static void info(String logTag, String message) {
		logInfo(logTag, message);
	}
	
	private static void logDebug(String logTag, String message) {
	    if (enabled)
		Log.d(DEFAULT_LOG_TAG, formatMessage(logTag, message));
	}
	
	private static void logError(String logTag, String message, Throwable throwable) {
	    if (enabled) {
	        // The overload taking a throwable is used only when one is given, so its stack trace
	        // is logged along with the message.
	        if (null != throwable)
	            Log.e(DEFAULT_LOG_TAG, formatMessage(logTag, message), throwable);
	        else
	            Log.e(DEFAULT_LOG_TAG, formatMessage(logTag, message));
	    }
	        
	}
	
	private static void logInfo(String logTag, String message) {
	    if (enabled)
		Log.i(DEFAULT_LOG_TAG, formatMessage(logTag, message));
	}
        
        public static void set(boolean value) {
            enabled = value;
        }

}

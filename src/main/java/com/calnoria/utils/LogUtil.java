/*
 * Static helpers that join an optional token and a message and log them under one fixed tag at
 * debug, info or error level, but only after set(true) has turned logging on. printStackTrace logs
 * the caller's frames through the debug path.
 */
package com.calnoria.utils;

import android.util.Log;

import java.util.Arrays;

public class LogUtil
{
	private static final String DEFAULT_LOG_TAG = "IVY";
	/**
	 * Off by default, so every call logs nothing until set(true) is called.
	 */
	private static boolean enabled = false;
	
	public static void debug(String message)
    {
    	debug(null, message);
    }
    
    public static void debug(String token, String message)
    {
    	logDebug(token, message);
    }
    
    public static void error(String message)
    {
    	error("", message, null);
    }
    
    public static void error(String token, String message)
    {
        error(token, message, null);
    }
    
    public static void error(String token, String message, Throwable e)
    {
        logError(token, message, e);
    }
    
    public static void error(String message, Throwable t)
    {
        error("", message, t);
    }
    
    private static String formatMessage(String token, String message) {
    	// A null token is dropped and a null message becomes empty, so token A and message b give
    	// A : b. The empty token passed by error(message) still adds the " : " separator.
    	return "" + (token == null ? "" : token + " : ") + (message == null ? "" : message);
    }
    
    public static void info(String message)
    {
    	info(null, message);
    }
    
    public static void info(String token, String message)
    {
        logInfo(token, message);
    }
    
    private static void logDebug(String token, String message)
    {
    	if (enabled)
    		Log.d(DEFAULT_LOG_TAG, formatMessage(token, message));
    }
    
    private static void logError(String token, String message, Throwable t)
    {
    	if (enabled)
    	{
	        if (t != null) {
	        	Log.e(DEFAULT_LOG_TAG, formatMessage(token, message), t);
	        } else {
	        	Log.e(DEFAULT_LOG_TAG, formatMessage(token, message));
	        }
    	}
    }
    
    private static void logInfo(String token, String message)
    {
    	if (enabled)
        	Log.i(DEFAULT_LOG_TAG, formatMessage(token, message));
    }
    
    public static void printStackTrace(String token, int length)
    {
    	StackTraceElement[] fullStacks = Thread.currentThread().getStackTrace();
    	int end = length;
    	
    	// The first three stack entries are skipped and at most length entries after them are
    	// logged. With 10 entries and length 20, end becomes 7 and entries 3 to 9 are logged.
    	if (fullStacks.length - 3 < length) {
    		end = fullStacks.length - 3;
    	}
    	
    	StackTraceElement[] stacks = Arrays.copyOfRange(fullStacks, 3, end + 3);
    	
    	for (StackTraceElement e: stacks) {
    		debug(token, String.format("%s:%s:%d", e.getClassName(), e.getMethodName(), e.getLineNumber()));
    	}
    }
    
    public static void set(boolean log) {
    	enabled = log;
    }
}

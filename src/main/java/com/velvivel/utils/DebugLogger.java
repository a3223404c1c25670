/*
 * Thin wrappers over Android Log at five levels, each prefixing the message with a fixed header.
 * isDebug is a constant true, so every call logs.
 */
package com.velvivel.utils;

import android.util.Log;

public class DebugLogger {
	private static final String debugHeader = "[ PHP ] -- ";
	private final static boolean isDebug = true;
	
	public static void v(String tag, String msg) {
		if (isDebug) {
			Log.v(tag, debugHeader + msg);
		}
	}
	
	public static void i(String tag, String msg) {
		if (isDebug) {
			Log.i(tag, debugHeader + msg);
		}
	}
	
	public static void d(String tag, String msg) {
		if (isDebug) {
			Log.d(tag, debugHeader + msg);
		}
	}
	
	public static void w(String tag, String msg) {
		if (isDebug) {
			Log.w(tag, debugHeader + msg);
		}
	}
	
	public static void e(String tag, String msg) {
		if (isDebug) {
			Log.e(tag, debugHeader + msg);
		}
	}
}

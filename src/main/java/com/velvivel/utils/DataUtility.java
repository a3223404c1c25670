package com.velvivel.utils;

import android.util.Log;

import java.io.UnsupportedEncodingException;

public final class DataUtility {
	private static DataUtility _instance = null;

	private DataUtility() {
	}

	public static DataUtility getInstance() {
		if (_instance == null) {
			_instance = new DataUtility();
		}
		return _instance;
	}

	/**
	 * Encodes strData with the platform default charset, then decodes those bytes as strEncode. An
	 * unsupported charset name is logged and yields an empty string.
	 */
	public static String encodeData(String strData, String strEncode) {
		String strReturn = "";
		try {
			strReturn = new String(strData.getBytes(), strEncode);
		} catch (UnsupportedEncodingException e) {
			Log.e("DATA_UTILITY", e.getMessage());
		}
		return strReturn;
	}
	
}

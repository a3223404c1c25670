package com.velvivel.service;

import android.content.Context;

/**
 * The advert and point requests that screens and services share.
 */
public class CommonMethod {

	public static void registAdvertReceiver(Context context) {
	}

	public void requestAdverts(Context context, boolean flag) {
	}

	public boolean isGetAdvert(Context context) {
		return false;
	}

	public void requestSetPoint(Context context, int type) {
	}

	public void requestAddPointHistory(Context context, int point, int type) {
	}

	public void requestSetUpdateCity(Context context) {
	}

	public void delAllFile(String path) {
	}
}

package com.velvivel.view;

import android.app.Activity;

/**
 * Checks the web service for a newer version of the app.
 */
public class UpdateManager {

	private Activity activity;
	private boolean isShowToast;

	public UpdateManager(Activity activity, boolean isShowToast) {
		this.activity = activity;
		this.isShowToast = isShowToast;
	}

	public void checkUpdate() {
	}
}

package com.velvivel.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Shows the screens' messages as centred toasts, and holds the one on screen so that leaving a
 * screen can take it away.
 */
public class ToastHelper {

	private static Toast toast;

	public static void show(Context context, String text) {
		toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	public static void cancel() {
		if (toast != null) {
			toast.cancel();
			toast = null;
		}
	}
}

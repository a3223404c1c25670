package com.velvivel.utils;

import android.widget.Toast;

/**
 * Holds the toast on screen so that leaving a screen can take it away.
 */
public class ToastHelper {

    private static Toast toast;

    public static void cancel() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }
}

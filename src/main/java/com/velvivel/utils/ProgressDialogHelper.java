/*
 * Shows at most one progress dialog at a time, held in a static field. Each show overload returns
 * early when the activity has no window or when isRequested says a dialog is already up. Otherwise
 * it builds the dialog from the progress layout, attaches the cancel and key handling that
 * overload needs, shows it, and only then sets isRequested. dismiss() clears the flag and closes
 * the dialog, so each show needs a matching dismiss (or, for show(activity, msg), a user cancel)
 * before another dialog can appear.
 */
package com.velvivel.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.velvivel.R;
import com.velvivel.view.activities.MainActivity;
import com.velvivel.view.activities.ParentsActivity;

/**
 * 
 * 프로그래스 다이알로그를 로딩하고 닫아주는 클래스.
 * 모두 static 한 함수이다.
 * 
 * 
 */
public class ProgressDialogHelper {
	private static final String TAG = "ProgressDialogHelper";
	/**
	 * Last dialog created; dismiss() sets it to null only when it was showing.
	 */
	public static Dialog progress;
	/**
	 * Guards against stacking dialogs. It is set after a successful show and cleared by dismiss(),
	 * by a failed show and by the cancel listener of show(activity, msg).
	 */
	private static boolean isRequested = false; 

	public static void show(Activity activity)
	{
		// No window means nothing can be shown; the flag is left untouched.
		if (activity.getWindow() == null)
			return;

		if(isRequested == true) return;
		
		try {
			// 프로그래스 Dialog 생성
			progress = getProgressDialog(activity, null, false);
			progress.show();	
			// Set after show(), so an exception leaves the flag false and a later call can try
			// again.
			isRequested = true;
		} catch (Exception e) {	
			isRequested = false;
			
			String message = e.getMessage();
			if(e == null || TextUtils.isEmpty(message)){
				message = "Exception-show()!";
			}
			DebugLogger.e(TAG, message);
		}
	}

	public static void show(final Activity activity, String msg) {
		if (activity.getWindow() == null)
			return;
		
		if(isRequested == true) return;

		try {
			// 프로그래스 Dialog 생성
			progress = getProgressDialog(activity, msg, true);
			progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
					// finish activity
					if (activity != null) {
						// Cancelling finishes any activity except MainActivity, which stays open.
						if (activity instanceof MainActivity) {
							
						} else {
							activity.finish();
						}
					}
					isRequested = false;
				}
			});

			progress.setOnKeyListener(ParentsActivity.dialogKeyListener);

			progress.show();
			isRequested = true;
		} catch (Exception e) {
			isRequested = false;
			// ignore.... Error!
			String message = e.getMessage();
			if(e == null || TextUtils.isEmpty(message)){
				message = "Exception-show()!";
			}
			DebugLogger.e(TAG, message);
		}
	}

	public static void show(Activity activity, DialogInterface.OnCancelListener cancelListener, boolean cancelable) {
		if (activity.getWindow() == null)
			return;
		
		if(isRequested == true) return;
		
		try {
			// 프로그래스 Dialog 생성
			progress = getProgressDialog(activity, null, true);
			progress.setOnCancelListener(cancelListener);
			// With cancelable false, back presses and outside touches do not cancel, so
			// cancelListener fires only on a cancel made in code.
			progress.setCancelable(cancelable);

			progress.setOnKeyListener(ParentsActivity.dialogKeyListener);
			progress.show();
			isRequested = true;
		} catch (Exception e) {	
			isRequested = false;
			// ignore.... Error!
			String message = e.getMessage();
			if(e == null || TextUtils.isEmpty(message)){
				message = "Exception-show()!";
			}
			DebugLogger.e(TAG, message);
		}
	}
	
	public static void show(Activity activity, String msg, DialogInterface.OnCancelListener cancelListener, boolean cancelable){
		if (activity.getWindow() == null)
			return;
		
		if(isRequested == true) return;
		
		try {
			progress = getProgressDialog(activity, msg, false);
			progress.setOnCancelListener(cancelListener);
			progress.setCancelable(cancelable);
			
			progress.setOnKeyListener(ParentsActivity.dialogKeyListener);
			progress.show();
			isRequested = true;
			progress.getWindow().setBackgroundDrawableResource(0);
			
		} catch (Exception e) {
			isRequested = false;
			// ignore.... Error!
			String message = e.getMessage();
			if(e == null || TextUtils.isEmpty(message)){
				message = "Exception-show()!";
			}
			DebugLogger.e(TAG, message);
		}
	}
	
	public static void show(Activity activity, DialogInterface.OnKeyListener keyListener)
	{
		if (activity.getWindow() == null)
			return;
		
		if(isRequested == true) return;
		
		try {
			// 프로그래스 Dialog 생성
			progress = getProgressDialog(activity, null, true);
			progress.setOnKeyListener(keyListener);
			// Not cancelable, so only the supplied key listener can react to keys such as back.
			progress.setCancelable(false);
			progress.show();	
			isRequested = true;
		} catch (Exception e) {
			isRequested = false;
			// ignore.... Error!
			String message = e.getMessage();
			if(e == null || TextUtils.isEmpty(message)){
				message = "Exception-show()!";
			}
			DebugLogger.e(TAG, message);
		}
	}

	/**
	 * Builds a titleless dialog from the progress layout with the app's dialog style; showing it
	 * is left to the caller.
	 */
	private static Dialog getProgressDialog(Activity activity, String msg, boolean bdel) {
		View dialogLayout = activity.getLayoutInflater().inflate(R.layout.progress_layout, null);

		Dialog progress = new Dialog(activity, R.style.dialog);

		progress.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progress.setContentView(dialogLayout);

		return progress;
	}

	public static void dismiss() {
		// Cleared before the dismiss attempt, so even a failing dismiss lets the next show
		// proceed.
		isRequested = false;
		
		try {
			if (progress != null && progress.isShowing()) {
				progress.dismiss();
				progress = null;
			}
		} catch (Exception e) {
			// ignore.... Error!
			String message = e.getMessage();
			if(e == null || TextUtils.isEmpty(message)){
				message = "Exception-dismiss()!";
			}
			DebugLogger.e(TAG, message);
		}
	}
}

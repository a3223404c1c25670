package com.velvivel.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.velvivel.controller.PreferenceHelper;
import com.velvivel.view.activities.LockScreenActivity;

/**
 * Opens the lock screen when the screen turns off. The screen-off broadcast reaches only
 * receivers registered in code, so the service holds one while it runs.
 */
public class LockScreenService extends Service {

	private BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The switch turned off leaves the service running: the flag is read each time.
			if (PreferenceHelper.getInstance().isWatchAdvert()) {
				Intent lock = new Intent(context, LockScreenActivity.class);
				lock.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(lock);
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(screenOffReceiver);
		super.onDestroy();
	}
}

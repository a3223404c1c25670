package com.velvivel.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Opens the lock screen when the screen turns off.
 */
public class LockScreenService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}

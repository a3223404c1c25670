/*
 * On each broadcast it receives, starts AdvertService only while PreferenceHelper's isWatchAdvert
 * flag is set; otherwise the broadcast is ignored.
 */
package com.velvivel.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velvivel.controller.PreferenceHelper;

public class AdvertReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{	
		if(PreferenceHelper.getInstance().isWatchAdvert())
		{
			Intent sintent = new Intent(context, AdvertService.class);
			context.startService(sintent);
		}
	}
	
}

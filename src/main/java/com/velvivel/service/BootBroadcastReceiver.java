/*
 * On each broadcast it receives, when isWatchAdvert is set, starts LockScreenService and registers
 * the advert receiver through CommonMethod.registAdvertReceiver; with the flag unset it does
 * nothing.
 */
package com.velvivel.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velvivel.controller.PreferenceHelper;

/*开机广播接收器*/
public class BootBroadcastReceiver extends BroadcastReceiver{
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		if(PreferenceHelper.getInstance().isWatchAdvert())
		{
			Intent in = new Intent(context,LockScreenService.class);
			context.startService(in);
			
			CommonMethod.registAdvertReceiver(context);
		}
	}	
	
}

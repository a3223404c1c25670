/*
 * Started service whose every start command first asks CommonMethod to update the city if none has
 * been recorded yet, then either requests adverts or sends a point request, depending on
 * CommonMethod.isGetAdvert.
 */
package com.velvivel.service;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;

import com.velvivel.controller.PreferenceHelper;

/* 广告 */
public class AdvertService extends Service{

	@Override
	public IBinder onBind(Intent intent) {
		
		// Returning null refuses binding, so the service is only driven through startService.
		return null;
	}

	@Override
	public void onCreate() 
	{
		super.onCreate();	
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if(!PreferenceHelper.getInstance().isUpdatedCity())
		{
			new CommonMethod().requestSetUpdateCity(this);
		}
		if(new CommonMethod().isGetAdvert(this))
		{	
			// At 35 or more, every file under the app's files directory is deleted and the count
			// restarts: setDayCount(0) keeps 1, this run.
			if(PreferenceHelper.getInstance().getDayCount()>=35)			// 缓存清除
			{
				// Builds the path of the app's own files directory under the system data
				// directory; every file there is then deleted.
				String path=Environment.getDataDirectory().getAbsolutePath();
			    path+="/data/com.velvivel/files/";
				new CommonMethod().delAllFile(path);
				PreferenceHelper.getInstance().setDayCount(0);
			}
			else
				PreferenceHelper.getInstance().setDayCount(PreferenceHelper.
				                                           getInstance().getDayCount());
			new CommonMethod().requestAdverts(this,true);
		}
	    else
	    {
		    new CommonMethod().requestSetPoint(this, 1);
	    }
		// With START_NOT_STICKY, the system does not recreate this service after killing it unless
		// another start request arrives.
		return Service.START_NOT_STICKY;
	}
	
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
	}
}

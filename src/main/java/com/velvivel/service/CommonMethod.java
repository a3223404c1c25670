package com.velvivel.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.velvivel.controller.PreferenceHelper;
import com.velvivel.controller.WorkAPIHelper;
import com.velvivel.data.Money8DBHelper;
import com.velvivel.listener.IMoney8ListListener;
import com.velvivel.model.Money8ListWorker;
import com.velvivel.model.entry.AdvertEntity;
import com.velvivel.model.entry.ResultEntity;
import com.velvivel.request.Money8ListRequest;
import com.velvivel.utils.DebugLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The advert and point requests that screens and services share.
 */
public class CommonMethod {

	private static final String TAG = "CommonMethod";

	private static final String SERVICE_URL = "http://service.example/WebService/";

	/** How often AdvertReceiver is woken: each run pays the current advert or fetches new ones. */
	private static final long ADVERT_INTERVAL = AlarmManager.INTERVAL_HOUR;

	/**
	 * Sets the repeating alarm that broadcasts to AdvertReceiver, first now, then every hour. The
	 * same PendingIntent replaces an alarm set before, so calling it again keeps one alarm.
	 */
	public static void registAdvertReceiver(Context context) {
		Intent intent = new Intent(context, AdvertReceiver.class);
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), ADVERT_INTERVAL, sender);
	}

	/** The app's files folder, where AdvertAdapter and AdvertViewActivity look for advert images. */
	public static String getFilesPath() {
		return Environment.getDataDirectory().getAbsolutePath() + "/data/com.velvivel/files/";
	}

	/**
	 * Sends GetAdverts and keeps the answer in the Advert table in place of the adverts kept
	 * before; with saveImages set, also saves each advert's image in the files folder. The advert that
	 * runs now then becomes the current one.
	 */
	public void requestAdverts(final Context context, final boolean saveImages) {
		String deviceID = PreferenceHelper.getInstance().getDeviceID();
		WorkAPIHelper.requestAdvertList(SERVICE_URL + "GetAdverts?deviceID=" + deviceID, null, null, new IMoney8ListListener() {
			@SuppressWarnings("unchecked")
			public void onListCompleted(Money8ListWorker worker, Money8ListRequest request) {
				ArrayList<AdvertEntity> adverts = (ArrayList<AdvertEntity>) request.getResult();
				if (adverts == null)
					return;
				SQLiteDatabase db = new Money8DBHelper(context).getWritableDatabase();
				db.delete("Advert", null, null);
				for (AdvertEntity advert : adverts) {
					db.execSQL("INSERT INTO Advert (Id, Image, StartTime, EndTime, Type, UnitePrice, LinkUrl, Title, IsGet, ShareImage, ShareMsg) "
							+ "VALUES (?, ?, ?, ?, ?, ?, ?, ?, 0, ?, ?)",
							new Object[] { advert.getId(), advert.getImage(), advert.getStartTime(), advert.getEndTime(),
									advert.getType(), advert.getUnitePrice(), advert.getLinkUrl(), advert.getTitle(),
									advert.getShareImage(), advert.getShareMsg() });
				}
				db.close();
				if (saveImages)
					new SaveImageThread(adverts, getFilesPath()).start();
				isGetAdvert(context);
			}

			public void onListFailed(Money8ListWorker worker) {
				DebugLogger.w(TAG, "GetAdverts failed");
			}
		});
	}

	/**
	 * True when the Advert table holds no advert whose StartTime..EndTime holds now. Otherwise the
	 * one that started last (the most specific) becomes the current one and this is false.
	 */
	public boolean isGetAdvert(Context context) {
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
		SQLiteDatabase db = new Money8DBHelper(context).getReadableDatabase();
		Cursor c = db.rawQuery("SELECT _id, Id, Type, UnitePrice, LinkUrl, Title, Image, ShareImage, ShareMsg FROM Advert "
				+ "WHERE StartTime <= ? AND EndTime >= ? ORDER BY StartTime DESC", new String[] { now, now });
		boolean none = !c.moveToFirst();
		if (!none) {
			PreferenceHelper pref = PreferenceHelper.getInstance();
			pref.setCurrentPKID(c.getInt(0));
			pref.setCurrentAdvertID(c.getInt(1));
			pref.setCurrentType(c.getInt(2));
			pref.setCurrentPrice(String.valueOf(c.getDouble(3)));
			pref.setCurrentLinkUrl(c.getString(4));
			pref.setCurrentTitle(c.getString(5));
			pref.setCurrentImageName(c.getString(6));
			pref.setCurrentShareImage(c.getString(7));
			pref.setCurrentShareMsg(c.getString(8));
		}
		c.close();
		db.close();
		return none;
	}

	/**
	 * Pays the current advert's price to this device: type 1 for watching it on the lock screen,
	 * else the advert's own type.
	 */
	public void requestSetPoint(Context context, int type) {
		JSONObject jobj = new JSONObject();
		try {
			jobj.put("deviceID", PreferenceHelper.getInstance().getDeviceID());
			jobj.put("advertID", PreferenceHelper.getInstance().getCurrentAdvertID());
			jobj.put("type", type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		WorkAPIHelper.requestSetPoint(SERVICE_URL + "SetPoint", jobj, null, null);
	}

	/** Adds the points gained on the offer wall to this device's totals. */
	public void requestAddPointHistory(Context context, int point, int type) {
		JSONObject jobj = new JSONObject();
		try {
			jobj.put("deviceID", PreferenceHelper.getInstance().getDeviceID());
			jobj.put("point", point);
			jobj.put("type", type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		WorkAPIHelper.requestAddPointHistory(SERVICE_URL + "AddPointHistory", jobj, null, null);
	}

	/** Sends the device's city once; "0" records that it is sent. */
	public void requestSetUpdateCity(Context context) {
		JSONObject jobj = new JSONObject();
		try {
			jobj.put("deviceID", PreferenceHelper.getInstance().getDeviceID());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		WorkAPIHelper.requestSetUserCityInfo(SERVICE_URL + "SetUserCity", jobj, null, new IMoney8ListListener() {
			public void onListCompleted(Money8ListWorker worker, Money8ListRequest request) {
				ResultEntity result = (ResultEntity) request.getResult();
				if (result != null && "0".equals(result.getResult())) {
					PreferenceHelper.getInstance().setIsUpdatedCity(true);
				}
			}

			public void onListFailed(Money8ListWorker worker) {
				DebugLogger.w(TAG, "SetUserCity failed");
			}
		});
	}

	/** Deletes the files in the folder at path (the folder itself stays). */
	public void delAllFile(String path) {
		WorkAPIHelper.deleteFiles(new File(path));
	}

	/**
	 * Saves each advert's image under its own file name (the part after the last '/') in the files
	 * folder, off the main thread; an image already there is kept, one that fails is skipped.
	 */
	static class SaveImageThread extends Thread {

		ArrayList<AdvertEntity> adverts;
		String path;

		SaveImageThread(ArrayList<AdvertEntity> adverts, String path) {
			this.adverts = adverts;
			this.path = path;
		}

		public void run() {
			new File(path).mkdirs();
			for (AdvertEntity advert : adverts) {
				String image = advert.getImage() + "";
				File file = new File(path + image.substring(image.lastIndexOf('/') + 1));
				if (file.exists())
					continue;
				try {
					InputStream is = new URL(image).openStream();
					OutputStream os = new FileOutputStream(file);
					byte[] buff = new byte[4096];
					int n;
					while ((n = is.read(buff)) != -1)
						os.write(buff, 0, n);
					os.close();
					is.close();
				} catch (Exception e) {
					file.delete();
					DebugLogger.w(TAG, "image not saved: " + image);
				}
			}
		}
	}
}

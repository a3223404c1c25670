package com.velvivel.service;

import android.content.Context;

import com.velvivel.controller.PreferenceHelper;
import com.velvivel.controller.WorkAPIHelper;
import com.velvivel.listener.IMoney8ListListener;
import com.velvivel.model.Money8ListWorker;
import com.velvivel.model.entry.ResultEntity;
import com.velvivel.request.Money8ListRequest;
import com.velvivel.utils.DebugLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The advert and point requests that screens and services share.
 */
public class CommonMethod {

	private static final String TAG = "CommonMethod";

	private static final String SERVICE_URL = "http://service.example/WebService/";

	public static void registAdvertReceiver(Context context) {
	}

	public void requestAdverts(Context context, boolean flag) {
	}

	public boolean isGetAdvert(Context context) {
		return false;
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

	public void delAllFile(String path) {
	}
}

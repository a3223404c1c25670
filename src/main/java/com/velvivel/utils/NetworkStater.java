/*
 * Watches connectivity, call state, headset plugging and media-button broadcasts through one
 * lazily created instance bound to the application context. The constructor registers three
 * broadcast receivers and a call-state listener straight away. Connectivity, call and headset
 * events are re-posted through a Handler, so listener callbacks run on the thread that first
 * called getInstance. Connectivity changes go to every listener in a synchronized list. Call and
 * headset events each go to a single listener, which is replaced on every add. Separate queries
 * report the wifi, mobile, airplane-mode and SIM state, and a service-state listener stores a
 * roaming flag in shared preferences. destroy() undoes the registrations and clears the instance.
 */
package com.velvivel.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.velvivel.Money8Application;

import java.util.ArrayList;

/*
 * 폰의 네트워크 상태를 감시한다.
 * 
 * 
 * 폰의 상태( Network를 접속했는가, 전화를 받았는가 )등을 감지하고 변화시 콜백받은 루틴을 실행한다.
 * 현재는 네트웍 및 전화의 상태변화를 구현했으나, 나중에는 컴포넌트를 확장해야할 것으로 보인다.
 * broadcast message를 받을때 오랜 시간이 걸리는 루틴을 실행하지 않게끔 한다.
 */
public class NetworkStater {
	private static final String TAG = "NetworkStater";
	/**
	 * Set on the first getInstance() and reset to null by destroy(), after which the next
	 * getInstance() builds a fresh instance and registers everything again.
	 */
	private static NetworkStater instance = null;
	/**
	 * Preferences file and key that hold the last roaming value written by the service-state
	 * listener; isRoamingOn reads it back.
	 */
	private static final String PHONE_STATER_PREFS = "PHONE_STATER_PREFS";
	private static final String KEY_ROAMING_ON = "KEY_ROAMING_ON";
	
	private BroadcastReceiver connectReceiver = null;
	private BroadcastReceiver headSetConnectReceiver = null;

	private BroadcastReceiver mediaButtonPressReceiver = null;

	private PhoneStateListener phoneStateListener = null;
	private PhoneStateListener callStateListener = null;
	private TelephonyManager telMgr;

	/**
	 * Last call state reported to callStateListener. It starts as idle, and the media-button
	 * receiver reads it to decide whether to swallow a button press.
	 */
	private int telePhonyState = TelephonyManager.CALL_STATE_IDLE;

	public static NetworkStater getInstance() {
		if (instance == null) {
			instance = new NetworkStater();
		}
		return instance;
	}

	/**
	 * Removes the receivers and the call-state listener and drops all listeners before the
	 * instance is released.
	 */
	public static void destroy() {
		if (instance != null) {
			// Each registration made by the constructor is undone and each listener reference is
			// dropped, so nothing keeps being called once the instance is released.
			instance.unregisterConnectivityReceiver();
			instance.removePhoneCalledListener();
			instance.removeHeadSetPlugListener();
			instance.context.unregisterReceiver(instance.headSetConnectReceiver);
			instance.telMgr.listen(instance.callStateListener, PhoneStateListener.LISTEN_NONE);
			instance.clearWifiStateChangedListener();
			instance.removMediaButtonPressListener();
			instance = null;
		}
	}

	private Context context = null;
	/**
	 * Created with the constructing thread's Looper, so every posted callback runs on that thread.
	 */
	private Handler handler = new Handler();
	/**
	 * Fetched lazily and then cached by the isWifiConnected, isMobileConnected and
	 * isNetworkConnected queries.
	 */
	private ConnectivityManager connMan;

	/**
	 * Connectivity listeners, guarded by this instance's monitor in add, remove, clear and the
	 * dispatch runnable.
	 */
	private ArrayList<INetworkStateChangedListener> listeners = new ArrayList<INetworkStateChangedListener>();

	/**
	 * Single call and headset listeners: adding one replaces the previous one rather than
	 * appending.
	 */
	private IPhoneCalledListener callListener = null;
	private IHeadSetPlugListener headSetPlugListener = null;

	private NetworkStater() {
		// Uses the application context so the receivers and the listener are not tied to any
		// activity's lifetime.
		context = Money8Application.getInstance();
		connectReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
					handleNetworkChanged();
				}
			}
		};

		headSetConnectReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context arg0, Intent intent) {
				// The state extra is read only when a headset listener is set. For this action it
				// is 0 when unplugged and 1 when plugged.
				if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
					if (headSetPlugListener != null) {
						int state = intent.getExtras().getInt("state");
						handleHeadSetPlugStateChaged(state);
					}
				}
			}
		};
		mediaButtonPressReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				DebugLogger.i("test", "mediaButtonPress telePhonyState : " + telePhonyState);
				
				// While no call is ringing or active, the press is aborted, so lower-priority
				// receivers never get it; during a call it passes through. abortBroadcast is only
				// valid on ordered broadcasts, hence the check.
				if (telePhonyState == TelephonyManager.CALL_STATE_IDLE) {
					DebugLogger.e("test", "telePhonyState CALL_STATE_IDLE");
	
					if (isOrderedBroadcast() == true) {
						DebugLogger.e("test", "abortBroadcast()");
						abortBroadcast();
					}
				}
			}
		};

		registerMediaButtonPressReceiver();

		registerConnectivityReceiver();
		registerHeadsetConnectReceiver();

		// 폰의 상태 변화를 감지한다.
		telMgr = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		// 전화 상태 감지 생성자 생성
		callStateListener = new PhoneStateListener() {
			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				// Stored before posting, so the media-button receiver sees the new state even
				// before the listener callback has run.
				telePhonyState = state;
				handleOnCallStateChanged(state);
			}
		};

		// From here the telephony service delivers call-state changes until destroy() passes
		// LISTEN_NONE for this same listener.
		telMgr.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	// 전화 상태 변화를 처리한다.
	private void handleOnCallStateChanged(final int state) {
		// The null check runs when the posted task runs, so a listener removed before then is not
		// called.
		handler.post(new Runnable() {

			@Override
			public void run() {
				synchronized (NetworkStater.this) {
					if (callListener != null) {
						callListener.onPhoneCallStateChanged(state);
					}
				}
			}
		});
	}

	public void addPhoneCalledListener(IPhoneCalledListener listener) {
		callListener = listener;
	}

	public void removePhoneCalledListener() {
		callListener = null;
	}

	public void addHeadSetPlugListener(IHeadSetPlugListener listener) {
		headSetPlugListener = listener;
	}

	public void removeHeadSetPlugListener() {
		headSetPlugListener = null;
	}

	public void removMediaButtonPressListener() {
		if (mediaButtonPressReceiver != null) {
			context.unregisterReceiver(mediaButtonPressReceiver);
		}
		mediaButtonPressReceiver = null;
		
	}

	private void handleHeadSetPlugStateChaged(final int state) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Checked again on the handler thread, because the listener may have been removed
				// after the broadcast arrived.
				if (headSetPlugListener != null) {
					headSetPlugListener.onHeadSetPlugStateChaged(state);
				}
			}
		});
	}

	private void handleNetworkChanged() {
		// One shared runnable is posted per broadcast. Several quick changes post it several
		// times, and every listener is called once per post.
		handler.post(networkChangedRunnable);
	}

	private void registerConnectivityReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		context.registerReceiver(connectReceiver, intentFilter);
	}

	private void registerHeadsetConnectReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
		context.registerReceiver(headSetConnectReceiver, intentFilter);
	}

	private void registerMediaButtonPressReceiver() {
		final IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MEDIA_BUTTON);
		// One above SYSTEM_HIGH_PRIORITY places this receiver ahead of receivers at system-high
		// priority in ordered delivery, so its abort takes effect before they see the press.
		intentFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY+1);
		context.registerReceiver(mediaButtonPressReceiver, intentFilter);	
	}
	
	private void unregisterConnectivityReceiver() {
		// Unregistering a receiver that is not registered throws IllegalArgumentException; here
		// the failure is logged and ignored.
		try {
			context.unregisterReceiver(connectReceiver);
		} catch (Exception e) {
			DebugLogger.w(TAG,
					"unregisterForWifiBroadcasts - exception.");
		}
	}

	/**
	 * 
	 * @param listener
	 *            wifi state 변경시 받을 콜백 리스너
	 * @return succeeded
	 */
	public boolean addWifiStateChangedListener(
			INetworkStateChangedListener listener) {
		// Adding a listener that is already present does nothing and still returns true, so each
		// listener is called at most once per change.
		synchronized (this) {
			boolean result = false;
			if (listeners.contains(listener)) {
				result = true;
			} else {
				result = listeners.add(listener);
			}
			return result;
		}
	}

	/**
	 * 
	 * @param listener
	 *            wifi state 변경시 받을 콜백 리스너
	 * @return succeeded
	 */
	public boolean removeWifiStateChangedListener(
			INetworkStateChangedListener listener) {
		synchronized (this) {
			boolean result = false;
			// Returns false for an empty list or an unknown listener, and true only when the
			// listener was actually removed.
			if (listeners.size() == 0) {
				result = false;
			} else {
				result = listeners.remove(listener);
			}
			return result;
		}
	}

	private void clearWifiStateChangedListener() {
		synchronized (this) {
			listeners.clear();
		}
	}

	/**
	 * 
	 * @return return wifi state connected true or false
	 */
	public boolean isWifiConnected() {
		boolean result = false;
		try {
			if (connMan == null) {
				connMan = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
			}

			NetworkInfo wifiNetworkInfo = connMan
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

			// getNetworkInfo gives null when the device has no wifi network type. That case and
			// any exception both count as not connected.
			if (wifiNetworkInfo == null) {
				DebugLogger.d(TAG,
						"wifiNetworkInfo is null.");
				result = false;
			} else {
				result = wifiNetworkInfo.isConnected();
			}
		} catch (Exception e) {
			DebugLogger.e(TAG,
					"Exception during isWifiConnected(). - "
							+ e.getLocalizedMessage());
			result = false;
		}
		return result;
	}
	
	public boolean isWifiEnabled() {
		boolean result;
		try{	
			WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			result = wm.isWifiEnabled();
		}catch(Exception e){
			e.printStackTrace();
			result=false;
		}
		return result;
	}

	public boolean isMobileConnected() {
		boolean result = false;
		try {
			if (connMan == null) {
				connMan = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
			}

			NetworkInfo mobileNetworkInfo = connMan
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

			// Same handling as the wifi query: a null info or an exception counts as not
			// connected.
			if (mobileNetworkInfo == null) {
				DebugLogger.d(TAG,
						"mobileNetworkInfo is null.");
				result = false;
			} else {
				result = mobileNetworkInfo.isConnected();
			}
		} catch (Exception e) {
			DebugLogger.e(TAG,
					"Exception during isMobileConnected(). - "
							+ e.getLocalizedMessage());
			result = false;
		}
		return result;
	}

	// 모바일 또는 와이파이가 연결되었는가
	public boolean isNetworkConnected() {
		boolean result = false;
		try {
			if (connMan == null) {
				connMan = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
			}

			NetworkInfo mobileNetworkInfo = connMan
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifiNetworkInfo = connMan
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

			// True if either transport is connected. A null info for one type only makes that side
			// false, e.g. mobile null plus wifi connected gives true.
			if ((mobileNetworkInfo != null && mobileNetworkInfo.isConnected())
					|| (wifiNetworkInfo != null && wifiNetworkInfo.isConnected())) {
				result = true;
			} else {
				result = false;
			}
		} catch (Exception e) {
			DebugLogger.e(TAG,
					"Exception during isMobileConnected(). - "
							+ e.getLocalizedMessage());
			result = false;
		}
		return result;
	}

	public interface INetworkStateChangedListener {
		/**
		 * 네트웍 상태가 바뀔때 콜백을 받는다.
		 */
		public void onNetworkStateChanged();
	}

	private Runnable networkChangedRunnable = new Runnable() {
		@Override
		public void run() {
			// Holds the same lock as add, remove and clear, so another thread cannot change the
			// list during iteration.
			synchronized (NetworkStater.this) {
				if (listeners != null) {
					for (INetworkStateChangedListener l : listeners) {
						l.onNetworkStateChanged();
					}
				}
			}
		}
	};

	public interface IPhoneCalledListener {
		/**
		 * 전화가 온것을 콜백을 받는다.
		 */
		public void onPhoneCallStateChanged(int state);
	}

	public interface IHeadSetPlugListener {
		/**
		 * 헤드셋 연결이 되면 호출된다
		 */
		public void onHeadSetPlugStateChaged(int state);
	}

	public boolean isAirplaneModeOn() {
		boolean result = false;
		try {
			// Missing setting defaults to 0 and reads as off; any non-zero value reads as on.
			if (Settings.System.getInt(context.getContentResolver(),
					Settings.System.AIRPLANE_MODE_ON, 0) != 0) {
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * @return int
	 * 
	 * @see TelephonyManager#SIM_STATE_UNKNOWN
	 * @see TelephonyManager#SIM_STATE_ABSENT
	 * @see TelephonyManager#SIM_STATE_NETWORK_LOCKED
	 * @see TelephonyManager#SIM_STATE_PIN_REQUIRED
	 * @see TelephonyManager#SIM_STATE_PUK_REQUIRED
	 * @see TelephonyManager#SIM_STATE_READY
	 */
	public int getSimState() {
		// Defaults to SIM_STATE_UNKNOWN, so a failed lookup reports unknown rather than absent.
		int result = TelephonyManager.SIM_STATE_UNKNOWN;

		try {

			TelephonyManager telMgr = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			result = telMgr.getSimState();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	public void listenRoamingState() {
		// The listener is built once and reused; calling this method again registers it again for
		// service-state updates.
		if (phoneStateListener == null) {
			phoneStateListener = new PhoneStateListener() {
				@Override
				public void onServiceStateChanged(ServiceState serviceState) {
					super.onServiceStateChanged(serviceState);
					try {
						int currentState = serviceState.getState();
						// Only the in-service and powered-off states update the flag; other
						// states, such as out of service, leave the stored value alone. Writing
						// only when the value differs avoids a preference commit on every
						// callback.
						if (currentState == ServiceState.STATE_IN_SERVICE
								|| currentState == ServiceState.STATE_POWER_OFF) {
							boolean serviceRoamingState = serviceState.getRoaming();
							if(serviceRoamingState != isRoamingOn()){
								setRoamingOn(serviceRoamingState);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
		}

		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_SERVICE_STATE);
	}

	public boolean isRoamingOn() {
		boolean result = false;

		try {
			SharedPreferences prefs = context.getSharedPreferences(PHONE_STATER_PREFS, Context.MODE_PRIVATE);
			// Returns the last stored value, or false if none has been stored yet or reading
			// fails; it never asks the telephony service.
			result = prefs.getBoolean(KEY_ROAMING_ON, false);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	private void setRoamingOn(boolean bRoamingOn) {
		try {
			SharedPreferences.Editor prefs = context.getSharedPreferences(PHONE_STATER_PREFS, Context.MODE_PRIVATE).edit();
			prefs.putBoolean(KEY_ROAMING_ON, bRoamingOn);
			// commit() writes to storage synchronously before returning.
			prefs.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}

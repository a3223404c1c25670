package com.velvivel.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class Version {
	/**
	 * Both start empty and the setters ignore null, so neither is ever null.
	 */
	private static String updateVersion = "";
	private static String linkUrl = "";
	
	/**
	 * getCurrentVersion
	 * @param context : Context
	 * @return <code>versionName</code> 버전 명
	 */
	public static String getCurrentVersion(Context context) {
		String versionName = "";

		// Empty when context is null or the package lookup fails.
		if (context == null)  return versionName;

		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionName = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return versionName;
	}
	
	/**
	 * 업데이트 버전 정보를 가져옴
	 * @param context
	 * @return
	 */
	public static String getUpdateVersion(Context context) {
		if (context == null)
			return "";
		
		// Only what setUpdateVersion stored in this process is returned, and it is empty until
		// then.
		if (updateVersion.equalsIgnoreCase("") == false)
			return updateVersion;
		else 
			return "";
	}
	
	/**
	 * 최신 버전을 설정한다.
	 * @param updateVer
	 */
	public static void setUpdateVersion(String updateVer) {
		if (updateVer != null)
			updateVersion = updateVer;
	}
	
	/**
	 * 다운로드 URL을 설정한다.
	 * @param url
	 */
	public static void setLinkUrl(String url) {
		if (url != null)
			linkUrl = url;
	}
	
	/**
	 * 다운로드 URL을 가져옴
	 * @return
	 */
	public static String getLinkUrl() {
		return linkUrl;
	}
	
}

package com.velvivel.utils;

import java.util.HashMap;

/**
 * 테스트를 위한 속도 체크 호출
 * <code>stringBuilder</code> call 
 */
public class VelocityTest {
	private static String TAG = "VelocityTest";
	/**
	 * Keyed by test name. An entry exists only between startTrace and stopTrace.
	 */
	private static HashMap<String, Long> startTime = new HashMap<String, Long>();
	
	/**
	 * 트레이스를 시작한다. 
	 * @param testName
	 */
	public static void startTrace( String testName )
	{
		long currentTime = System.currentTimeMillis();
		Long orgStartTime = startTime.get( testName );
		if ( orgStartTime != null )
		{
			// 이미 시작된게 있다면 날려버린다.
			startTime.put( testName, currentTime );
		}
		else
		{
			startTime.put( testName, currentTime );	
		}
	}
	
	/**
	 * 트레이스를 멈춘다. 
	 * @param testName
	 */
	public static void stopTrace( String testName )
	{
		// Stopping a name that was never started does nothing. Otherwise the elapsed milliseconds
		// are logged and the entry removed, so the name can be traced again.
		Long orgStartTime = startTime.get( testName );
		if ( orgStartTime == null )
		{
			return;
		}
		long currentTime = System.currentTimeMillis();
		long elapsedTime= currentTime - orgStartTime;
		
		DebugLogger.d(TAG, testName + "(" + elapsedTime + "ms)" );
		startTime.remove( testName );
	}
	
}

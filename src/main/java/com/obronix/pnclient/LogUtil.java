/*
 * Builds log tags by prefixing a class's simple name, so this class yields PN_LogUtil.
 */
package com.obronix.pnclient;

public class LogUtil {

	private static final String LOG_PREFIX = "PN_";
	
	@SuppressWarnings("rawtypes")
	public static String makeLogTag(Class cls) {
        return LOG_PREFIX + cls.getSimpleName();
    }
}

package com.velvivel.controller;

import com.velvivel.constants.ServiceAPIConstants;

import java.util.HashMap;

/**
 * The HTTP headers that go with every web service request.
 */
public class HttpHeader implements ServiceAPIConstants {

    /** The app's user agent: its name and the platform's. */
    public static String getUserAgentValue() {
        return "Money8 (Android " + android.os.Build.VERSION.RELEASE + ")";
    }

    public static HashMap<String, String> getProperty() {
        HashMap<String, String> property = new HashMap<String, String>();
        property.put(HttpHeaderValuesAndNames.UserAgent.getName(), getUserAgentValue());
        return property;
    }
}

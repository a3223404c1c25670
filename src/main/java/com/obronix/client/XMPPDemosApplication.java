/*
 * Application subclass whose create and terminate hooks have empty bodies.
 */
package com.obronix.client;

import android.app.Application;

public class XMPPDemosApplication extends Application {

    @Override
    public void onCreate() {
    }

    @Override
    public void onTerminate() {
    }
}

package com.velvivel;

import android.app.Application;
import android.text.TextUtils;

import com.velvivel.controller.PreferenceHelper;

import java.util.UUID;

/**
 * The application object: gives PreferenceHelper and NetworkStater their context, and gives the
 * device its id once, when none is stored.
 */
public class Money8Application extends Application {

    private static Money8Application instance;

    public static Money8Application getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        PreferenceHelper preferences = PreferenceHelper.getInstance();
        if (TextUtils.isEmpty(preferences.getDeviceID())) {
            preferences.setDeviceID(UUID.randomUUID().toString());
        }
    }
}

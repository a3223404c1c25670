package com.velvivel;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The screens that are showing, the most recently resumed on top.
 */
public class ActivityStack {

    private static final List<Activity> activities = new ArrayList<Activity>();

    /** Puts the activity on top, moving it there if it is already held. */
    public static synchronized void putActivity(Activity activity) {
        activities.remove(activity);
        activities.add(activity);
    }

    public static synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /** The top activity, or null when none is held. */
    public static synchronized Activity getTopActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    /** Finishes every held activity whose class has this simple name. */
    public static synchronized void finishActivity(String simpleClassName) {
        for (Activity activity : new ArrayList<Activity>(activities)) {
            if (activity.getClass().getSimpleName().equals(simpleClassName)) {
                activity.finish();
                activities.remove(activity);
            }
        }
    }
}

// Stand-in for the Baidu mobile ads SDK's offer wall, which cannot be had here. The points total is
// kept in the app's own preferences and starts at 0; nothing here earns points, only a test's call
// to setPoints changes them. showOffers opens nothing (the offer wall is not here) and only counts
// how often it was asked for.
package com.baidu.mobads.appoffers;

import android.content.Context;

public class OffersManager {
    private static final String PREFS = "baidu_offers";
    private static final String KEY_POINTS = "points";

    private static PointsChangeListener listener;

    /** How many times showOffers was called, for tests. */
    public static int showOffersCount;

    public static int getPoints(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(KEY_POINTS, 0);
    }

    public static void showOffers(Context context) {
        showOffersCount++;
    }

    public static void setPointsChangeListener(PointsChangeListener pointsChangeListener) {
        listener = pointsChangeListener;
    }

    /** Test hook: sets the points total and tells the listener the new total. */
    public static void setPoints(Context context, int points) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(KEY_POINTS, points).commit();
        if (listener != null) {
            listener.onPointsChanged(points);
        }
    }
}

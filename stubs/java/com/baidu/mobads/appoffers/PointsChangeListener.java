// Stand-in for the Baidu mobile ads SDK's offer wall, which cannot be had here: the listener told
// the new points total.
package com.baidu.mobads.appoffers;

public interface PointsChangeListener {
    void onPointsChanged(int points);
}

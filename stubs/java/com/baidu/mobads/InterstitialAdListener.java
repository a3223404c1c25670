// Stand-in for the Baidu mobile ads SDK, which cannot be had here: the full-screen ad listener
// with the callbacks the app's screens implement.
package com.baidu.mobads;

public interface InterstitialAdListener {
    void onAdReady();

    void onAdPresent();

    void onAdClick(InterstitialAd ad);

    void onAdDismissed();

    void onAdFailed(String reason);
}

/*
 * Stand-in for the ad SDK's splash ad. No ad service is reached: showing it answers "no ad"
 * through the listener's onNoAD, posted to the container's thread as a real fetch would be.
 */
package com.qq.e.ads.splash;

import android.app.Activity;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

public class SplashAD {
    private final SplashADListener listener;

    public SplashAD(Activity activity, String posId, SplashADListener listener, int fetchDelay) {
        this.listener = listener;
    }

    public void fetchAndShowIn(ViewGroup container) {
        container.post(() -> listener.onNoAD(new AdError(AdError.NO_AD, "no ad")));
    }
}

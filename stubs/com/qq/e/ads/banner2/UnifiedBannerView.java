/*
 * Stand-in for the ad SDK's banner view. It stays an empty view: loading answers "no ad" through
 * the listener's onNoAD.
 */
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdError;

public class UnifiedBannerView extends FrameLayout {
    private final UnifiedBannerADListener listener;

    public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.listener = listener;
    }

    public void setRefresh(int seconds) {
    }

    public void loadAD() {
        post(() -> listener.onNoAD(new AdError(AdError.NO_AD, "no ad")));
    }

    public void destroy() {
        removeAllViews();
    }
}

/*
 * Stand-in for the ad SDK's entry point. Ads are an outside service that is not rebuilt here: this
 * only notes the start in the log, and the splash and banner stand-ins always answer "no ad".
 */
package com.qq.e.comm.managers;

import android.content.Context;
import android.util.Log;

public class GDTAdSdk {
    public static void init(Context context, String appId) {
        Log.i("GDTAdSdk", "init " + appId);
    }
}

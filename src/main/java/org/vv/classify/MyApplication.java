package org.vv.classify;

import android.app.Application;
import android.content.SharedPreferences;

import com.qq.e.comm.managers.GDTAdSdk;

public class MyApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		// 广告 SDK 仅在设置开启时初始化
		SharedPreferences settings = getSharedPreferences(WelcomeActivity.SETTINGS_CONFIG_NAME, MODE_PRIVATE);
		// The ad SDK starts only once WelcomeActivity has stored this version's flag as true; it
		// defaults to false.
		if(settings.getBoolean(WelcomeActivity.version, false)) {
			GDTAdSdk.init(this, "YOUR_GDT_APP_ID");
		}
	}
}

package org.vv.classify;

import android.app.Application;
import android.content.SharedPreferences;

import com.qq.e.comm.managers.GDTAdSdk;

public class MyApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		// 广告 SDK 仅在设置开启时初始化
		SharedPreferences _sp = getSharedPreferences("settings", MODE_PRIVATE);
		// The ad SDK starts only when the "1.0" setting is true; it defaults to false.
		if(_sp.getBoolean("1.0", false)) {
			GDTAdSdk.init(this, "YOUR_GDT_APP_ID");
		}
	}
}

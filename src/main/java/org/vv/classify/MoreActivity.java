/*
 * Shows a grid of eight related apps, each icon badged by whether its package is installed on the
 * device. Every onResume starts a thread that runs initData, which decodes the two badge bitmaps
 * and queues a rebuild of icons on the UI thread, then sends UPDATE_DATA so handler refreshes the
 * grid. Tapping a tile closes this screen for this app's own package, launches the package's
 * WelcomeActivity when installed, and otherwise opens its store page. The back button and the back
 * key both finish with the right-slide animation.
 */
package org.vv.classify;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class MoreActivity extends Activity {
	
	GridView gvMore;
	Button btnBack;
	MyAdapter adapter;
	List<Icon> icons = new ArrayList<Icon>();
	/**
	 * Decoded on the worker thread in initData before icons is filled, so getView only draws them
	 * once tiles exist.
	 */
	Bitmap installBitmap;
	Bitmap noInstallBitmap;
	
	private static final int UPDATE_DATA = 4097;
	
	/**
	 * Created on the main thread at construction, so handleMessage runs on the UI thread.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == UPDATE_DATA) {
				adapter.notifyDataSetChanged();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more);
		btnBack = findViewById(R.id.btn_back);
		gvMore = findViewById(R.id.gv_more);
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MoreActivity.this.finish();
				MoreActivity.this.overridePendingTransition(R.anim.view_move_right_show,
						R.anim.view_move_right_hide);
			}
		});
		gvMore.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Icon icon = icons.get(position);
				String packageName = icon.getPackageName();
				// The tile for this app itself closes the screen instead of launching anything.
				if(MoreActivity.this.getPackageName().equals(packageName)) {
					MoreActivity.this.finish();
					MoreActivity.this.overridePendingTransition(R.anim.view_move_right_show,
							R.anim.view_move_right_hide);
				} else if(MoreActivity.this.checkInstall(packageName)) {
					// The class name is formed by appending ".WelcomeActivity" to the package, for
					// example org.vv.tang300.WelcomeActivity.
					ComponentName com = new ComponentName(packageName, packageName + ".WelcomeActivity");
					Intent intent = new Intent();
					intent.setComponent(com);
					intent.setAction(Intent.ACTION_VIEW);
					MoreActivity.this.startActivity(intent);
				} else {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					String marketUrl = "market://details?id=" + packageName;
					intent.setData(Uri.parse(marketUrl));
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException anfe) {}
				}
			}
		});
		adapter = new MyAdapter();
		gvMore.setAdapter(adapter);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs again on every resume, so install badges are rechecked when the user returns, for
		// instance from the store.
		new Thread(new Runnable() {
			@Override
			public void run() {
				initData();
				handler.sendEmptyMessage(UPDATE_DATA);
			}
		}).start();
	}
	
	private void initData() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inSampleSize = 1;
		installBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_install, options);
		noInstallBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_noinstall, options);
		
		// Three parallel arrays: index i of each describes one tile, so they must keep the same
		// length, since the loop is bounded by names.length.
		String[] names = {"唐诗三百首", "宋词三百首", "元曲三百首", "古诗词分类赏析", "小学古诗全文赏析",
				"三字经", "宝宝图卡弟子规", "宝宝图卡三字经"};
		String[] packages = {"org.vv.tang300", "org.vv.song300", 
				"org.vv.yuan300", "org.vv.classify", "org.vv.primary.school", 
				"org.vv.child.szj", "org.vv.baby.cognize.dzg", "org.vv.baby.cognize.szj"};
		int[] images = {R.drawable.ic0, R.drawable.ic1, R.drawable.ic2, R.drawable.ic3,
				R.drawable.ic4, R.drawable.ic5, R.drawable.ic6,
				R.drawable.ic7};
		
		// The list that the adapter reads changes on the UI thread only, ahead of UPDATE_DATA.
		runOnUiThread(() -> {
			Icon icon;
			// Clearing first keeps repeated resumes from duplicating tiles.
			this.icons.clear();
			for(int i = 0; i < names.length; ++i) {
				// installed is always passed as false; getView checks installation itself through
				// checkInstall.
				icon = new Icon(names[i], images[i], false, packages[i]);
				this.icons.add(icon);
			}
		});
	}
	
	class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return icons.size();
		}
		@Override
		public Object getItem(int position) {
			return icons.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Icon icon = icons.get(position);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			options.inPurgeable = true;
			options.inInputShareable = true;
			options.inSampleSize = 1;
			// The tile image is decoded again on every getView call.
			Bitmap scaled = BitmapFactory.decodeResource(MoreActivity.this.getResources(), icon.getImgId(), options);
			// Copying with the mutable flag set gives a bitmap that Canvas can draw the badge
			// onto.
			Bitmap src = scaled.copy(Bitmap.Config.ARGB_8888, true);
			Canvas canvas = new Canvas(src);
			if(MoreActivity.this.checkInstall(icon.getPackageName())) {
				// Places the badge at the bottom-right corner: a 96×96 icon with a 24×24 badge
				// gets it at (72, 72).
				canvas.drawBitmap(installBitmap, canvas.getWidth() - installBitmap.getWidth(), 
						canvas.getHeight() - installBitmap.getHeight(), null);
			} else {
				canvas.drawBitmap(noInstallBitmap, canvas.getWidth() - noInstallBitmap.getWidth(), 
						canvas.getHeight() - noInstallBitmap.getHeight(), null);
			}
			LinearLayout layout = new LinearLayout(MoreActivity.this);
			layout.setOrientation(LinearLayout.VERTICAL);
			ImageView iv = new ImageView(MoreActivity.this);
			iv.setImageBitmap(src);
			TextView tv = new TextView(MoreActivity.this);
			tv.setText(icon.getName());
			// Opaque ARGB colour, alpha 0xff.
			tv.setTextColor(0xff503200);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			tv.setGravity(Gravity.CENTER_HORIZONTAL);
			// Reserves two lines so tiles line up whether a name wraps or not.
			tv.setLines(2);
			layout.addView(iv);
			layout.addView(tv);
			return layout;
		}
	}
	
	class Icon {
		private String name;
		private int imgId;
		private boolean installed;
		private String packageName;
		
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public int getImgId() {
			return imgId;
		}
		public void setImgId(int imgId) {
			this.imgId = imgId;
		}
		public boolean isInstalled() {
			return installed;
		}
		public void setInstalled(boolean installed) {
			this.installed = installed;
		}
		public String getPackageName() {
			return packageName;
		}
		public void setPackageName(String packageName) {
			this.packageName = packageName;
		}
		public Icon(String name, int imgId, boolean installed, String packageName) {
			super();
			this.name = name;
			this.imgId = imgId;
			this.installed = installed;
			this.packageName = packageName;
		}
	}
	
	private boolean checkInstall(String packageName) {
		try {
			// Throws NameNotFoundException when the package is absent, which maps to false.
			getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch(PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any back key down event finishes with the same animation as btnBack.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			overridePendingTransition(R.anim.view_move_right_show,
					R.anim.view_move_right_hide);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}

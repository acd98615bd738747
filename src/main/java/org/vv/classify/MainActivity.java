/*
 * Shows the home screen: a grid of catalogs loaded on a background thread, a toolbar, and buttons
 * that open an author-picker dialog and a title-search dialog. The worker thread fills catelogs
 * and list, then posts message 4096 to handler, whose callback builds the grid adapter on the main
 * thread. Grid taps read catelogs by position and open CatelogActivity with the file and name,
 * while both dialogs hand their choice to CatelogActivity2 as an extra. onCreate also checks the
 * package signing fingerprint against a fixed value, and the back key routes through an exit
 * dialog.
 */
package org.vv.classify;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.vv.business.DataLoader;
import org.vv.classify.async.ImageAndText;
import org.vv.classify.async.ImageAndTextListAdapter;
import org.vv.vo.Catelog;

public class MainActivity extends AdActivity {
	private static final String TAG = MainActivity.class.getSimpleName();
	
	GridView gvCatelog;
	List<Catelog> catelogs;
	/**
	 * Filled only by the loader thread, then handed to the grid adapter once message 4096 arrives,
	 * so the adapter sees the complete list.
	 */
	List<ImageAndText> list = new ArrayList<ImageAndText>();
	/**
	 * Built during construction on the main thread, so its callback runs on the main thread even
	 * though the message is sent from the loader thread.
	 */
	Handler handler = new Handler(new MyHandlerCallback());
	
	Button btnAuth;
	Button btnSearch;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		setContentView(R.layout.activity_main);
		
		/* 初始化 Toolbar */
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		
		// The toolbar's navigation icon opens InfoMenuActivity.
		toolbar.setNavigationOnClickListener(view ->
				startActivity(new Intent(this, InfoMenuActivity.class)));
		
		btnAuth = findViewById(R.id.btn_author);
		btnSearch = findViewById(R.id.btn_search);
		btnAuth.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAuthorDialog();
			}
		});
		btnSearch.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSearchDialog();
			}
		});
		
		gvCatelog = findViewById(R.id.gv_catelog);
		gvCatelog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes catelogs directly; this matches the grid because list was
				// built from catelogs in the same order.
				Catelog c = catelogs.get(position);
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, CatelogActivity.class);
				intent.putExtra("fileName", c.getFile());
				intent.putExtra("name", c.getName());
				startActivity(intent);
				// The same slide-left animation pair is used for every forward navigation in this
				// activity.
				overridePendingTransition(R.anim.view_move_left_show,
						R.anim.view_move_left_hide);
			}
		});
		//采用异步载入
		new Thread(new Runnable() {
			@Override
			public void run() {
				DataLoader loader = new DataLoader();
				catelogs = loader.getCatelogs();
				System.out.println(catelogs.size());
				for(Catelog c : catelogs) {
					list.add(new ImageAndText(c.getImg(), c.getName()));
				}
				// 4096 is the only what value the callback acts on; sending it after the loop
				// guarantees every entry is already in list.
				handler.sendEmptyMessage(4096);
			}
		}).start();
		
		verifySign();
	}
	
	/**
	 * 验证数字签名
	 */
	private void verifySign() {
		String sign = "";
		try {
			// Only the first signing certificate is hashed.
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			Signature signature = info.signatures[0];
			byte[] appSign = signature.toByteArray();
			byte[] bytes = MessageDigest.getInstance("SHA1").digest(appSign);
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// Masking with 0xFF turns a signed byte into 0 to 255 before hex formatting: byte
				// -1 becomes 255, giving "FF", and byte 10 gives "a", uppercased to "A" and padded
				// below to "0A".
				String s = Integer.toHexString(b & 0xFF).toUpperCase(Locale.US);
				if (s.length() == 1) {
					sb.append("0");
				}
				sb.append(s).append(":");
			}
			sign = sb.toString();
			// Drops the trailing colon, so the 20 SHA-1 bytes give 20 hex pairs joined by 19
			// colons.
			sign = sign.substring(0, sign.length() - 1);
			Log.d(TAG, sign);
		} catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// On any mismatch a non-cancelable warning appears, showing the computed fingerprint, and
		// its only button finishes the activity.
		if (!"D2:9E:21:EB:07:2A:95:E0:8C:72:E4:C3:F6:89:83:55:16:8C:7D:7D".equals(sign)) {
			new AlertDialog.Builder(this).setTitle("警告").setMessage("应用签名不一致，非官方版本，请从正规应用商店重新下载安装。\n" + sign)
					.setCancelable(false).setPositiveButton(android.R.string.ok, (di, i) -> finish())
					.create().show();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	class MyHandlerCallback implements Handler.Callback {
		@Override
		public boolean handleMessage(Message msg) {
			// Returning true for every message marks it handled, so Handler's own handleMessage is
			// never reached.
			if(msg.what == 4096) {
				ImageAndTextListAdapter adapter = new 
						ImageAndTextListAdapter(MainActivity.this, list, gvCatelog, R.layout.gv_item);
				gvCatelog.setAdapter(adapter);
			}
			return true;
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_favorite) {
			startActivity(new Intent(this, FavoriteActivity.class));
			overridePendingTransition(R.anim.view_move_left_show, R.anim.view_move_left_hide);
		} else if (item.getItemId() == R.id.action_more) {
			startActivity(new Intent(this, MoreActivity.class));
			overridePendingTransition(R.anim.view_move_left_show, R.anim.view_move_left_hide);
		}
		return super.onOptionsItemSelected(item);
	}
	
	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.dlg_exit);
		builder.setMessage(R.string.dlg_exit_tip);
		StringBuilder sb = new StringBuilder();
		sb.append("确定要退出吗？ ")
				.append("如果觉得应用不错，请帮助评价给星，谢谢。");
		// Replaces the message set from R.string.dlg_exit_tip above, so only this text is shown.
		builder.setMessage(sb.toString());
		builder.setPositiveButton(R.string.dlg_exit, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				MainActivity.this.finish();
			}
		});
		builder.setNeutralButton(R.string.dlg_support, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = new Intent(Intent.ACTION_VIEW);
				String appId = getPackageName();
				String marketUrl = "market://details?id=" + appId;
				intent.setData(Uri.parse(marketUrl));
				try {
					// When no app handles the market: URI, the tap just closes the dialog.
					startActivity(intent);
				} catch (ActivityNotFoundException e) {}
			}
		});
		builder.setNegativeButton(R.string.dlg_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog dlg = builder.create();
		Window win = dlg.getWindow();
		// The window is configured after create() and before show() so the gravity and animation
		// take effect on first display.
		win.setGravity(Gravity.CENTER);
		win.setWindowAnimations(R.style.dialog_anim);
		dlg.show();
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first down event opens the exit dialog, and returning true stops the back key
		// from finishing the activity; held-key repeats fall through to super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			dialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	protected void showAuthorDialog() {
		DataLoader loader = new DataLoader();
		// Loaded synchronously on the main thread on every tap; each entry pairs an author name
		// with an integer shown as its count.
		List<Map.Entry<String, Integer>> authors = loader.getAuthors();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View v = LayoutInflater.from(this).inflate(R.layout.search_authors, null);
		builder.setView(v);
		ListView lv = v.findViewById(R.id.lv);
		final AlertDialog dialog = builder.create();
		Window win = dialog.getWindow();
		win.setGravity(Gravity.CENTER);
		win.setWindowAnimations(R.style.dialog_anim);
		lv.setAdapter(new NameValueAdapter(MainActivity.this, authors));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				@SuppressWarnings("unchecked")
				Map.Entry<String, Integer> auth = (Map.Entry<String, Integer>) parent.getAdapter().getItem(position);
				Intent intent = new Intent(MainActivity.this, CatelogActivity2.class);
				// Only the key is passed, under "auth"; the search dialog opens the same activity
				// with "title" instead.
				intent.putExtra("auth", auth.getKey());
				startActivity(intent);
				overridePendingTransition(R.anim.view_move_left_show, 
						R.anim.view_move_left_hide);
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	private void showSearchDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View v = LayoutInflater.from(this).inflate(R.layout.search_title_dialog, null);
		builder.setView(v);
		
		Button btnSearch = v.findViewById(R.id.btn_search);
		final EditText etWord = v.findViewById(R.id.et_word);
		final AlertDialog dialog = builder.create();
		Window win = dialog.getWindow();
		win.setGravity(Gravity.CENTER);
		win.setWindowAnimations(R.style.dialog_anim);
		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty input closes the dialog without navigating.
				if(etWord.getText() == null || etWord.getText().toString().equals("")) {
					dialog.dismiss();
					return;
				}
				String word = etWord.getText().toString();
				Intent intent = new Intent(MainActivity.this, CatelogActivity2.class);
				intent.putExtra("title", word);
				startActivity(intent);
				overridePendingTransition(R.anim.view_move_left_show, 
						R.anim.view_move_left_hide);
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	class NameValueAdapter extends BaseAdapter {
		/**
		 * The empty list is replaced by the constructor argument, so the adapter reads the
		 * caller's list.
		 */
		List<Map.Entry<String, Integer>> authors = new ArrayList<>();
		LayoutInflater inflater;
		
		public NameValueAdapter(Context context, List<Map.Entry<String, Integer>> authors) {
			this.inflater = LayoutInflater.from(context);
			this.authors = authors;
		}
		
		@Override
		public int getCount() {
			return authors.size();
		}
		
		@Override
		public Object getItem(int position) {
			return authors.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Map.Entry<String, Integer> auth = authors.get(position);
			NameValueViewHolder holder;
			// Inflates a row only when no recycled view is offered; the holder stored with setTag
			// saves repeated findViewById calls.
			if (convertView == null) {
				holder = new NameValueViewHolder();
				convertView = inflater.inflate(R.layout.search_count_list_item, parent, false);
				holder.tvName = convertView.findViewById(R.id.tv_name);
				holder.tvCount = convertView.findViewById(R.id.tv_count);
				convertView.setTag(holder);
			} else {
				holder = (NameValueViewHolder) convertView.getTag();
			}
			holder.tvName.setText(auth.getKey());
			// A value of 12 is shown as "(12)".
			holder.tvCount.setText("("+auth.getValue()+")");
			return convertView;
		}
	}
	
	static class NameValueViewHolder {
		TextView tvName;
		TextView tvCount;
	}
}

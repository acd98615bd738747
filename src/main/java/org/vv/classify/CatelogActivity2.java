/*
 * Shows the poem index entries found by an author or title search, with a marker on each entry
 * that has a saved voice recording. onCreate starts the search on a background thread. The result
 * list comes back through the handler, which builds MyAdapter and attaches it to the list. Tapping
 * an entry opens ContentActivity. A long press on an entry with a recording offers delete, export
 * or share. Export relies on the shared recordFile field, which is set by the long press, read
 * later in onActivityResult, and kept across recreation in the saved state.
 */
package org.vv.classify;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.vv.business.DataLoader;
import org.vv.business.MD5Utils;
import org.vv.vo.Index;
import org.vv.vo.Poem;

public class CatelogActivity2 extends AdActivity {
	DataLoader dataLoader;
	ListView lvCatelog;
	Button btnBack;
	MyAdapter adapter;
	/**
	 * The framework builds activities on the main thread, so this handler uses the main looper.
	 * Lists posted from the search threads are therefore handled where views may be touched.
	 */
	Handler handler = new Handler(new MyHandlerCallback());
	File recordFile;
	/**
	 * Separates the export picker's result from the content screen's 0x1234 request in
	 * onActivityResult.
	 */
	private static final int REQUEST_CODE_FOR_CREATE_FILE = 100;

	private static final int Load_Data =0x1000;
	private static final int Load_Complete =0x1001;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_catelog2);
		dataLoader = new DataLoader();
		// A picker opened before the activity was recreated still exports the chosen recording.
		if(savedInstanceState != null) recordFile = (File) savedInstanceState.getSerializable("recordFile");
		lvCatelog = findViewById(R.id.lv_catelog);
		btnBack = findViewById(R.id.btn_back);
		btnBack.setOnClickListener((v)->{
			finish();
			this.overridePendingTransition(R.anim.view_move_right_show, R.anim.view_move_right_hide);
		});
		lvCatelog.setOnItemLongClickListener((parent, view, position, id)->{
			Poem p = (Poem) parent.getAdapter().getItem(position);
			Index i = (Index) parent.getAdapter().getItem(position);
			// The recording name is the MD5 of author plus title, with ".amr", in internal
			// storage. It must match the name built in getView, or the row markers and the dialog
			// would disagree.
			recordFile = new File(getFilesDir(), MD5Utils.toMd5(i.getAuth() + i.getTitle()) + ".amr");
			// An entry without a recording gets no dialog. The long press is still consumed, so no
			// item click follows.
			if(!recordFile.exists()) return true;
			new AlertDialog.Builder(CatelogActivity2.this)
					.setTitle("请选择功能")
					.setNeutralButton("删除录音", (dialog,which)->{
						dialog.dismiss();
						recordFile.delete();
						// Rebinds the rows so the deleted recording's marker disappears.
						adapter.notifyDataSetChanged();
					})
					.setNegativeButton("导出录音", (dialog,which)->{
						// The user picks the destination here. The copy itself happens in
						// onActivityResult once the document has been created.
						Intent exportIntent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
						exportIntent.addCategory(Intent.CATEGORY_OPENABLE);
						exportIntent.setType(getMIMEType(recordFile));
						exportIntent.putExtra(Intent.EXTRA_TITLE, p.getAuthor()+"-"+ p.getTitle());
						CatelogActivity2.this.startActivityForResult(exportIntent, REQUEST_CODE_FOR_CREATE_FILE);
						dialog.dismiss();
					})
					.setPositiveButton("分享录音", (dialog,which)->{
						dialog.dismiss();
						Intent shareIntent = new Intent(Intent.ACTION_SEND);
						Uri u;
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //判读版本是否在7.0以上
							u = FileProvider.getUriForFile(getApplicationContext(), "org.vv.classify.fileprovider", recordFile);
							shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						}else{
							u = Uri.fromFile(recordFile);
						}
						shareIntent.putExtra(Intent.EXTRA_STREAM, u);
						shareIntent.setType("audio/*");
						shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(Intent.createChooser(shareIntent, "share"));	
					})
			.create().show();
			return true;
		});
		lvCatelog.setOnItemClickListener((parent, view, position, id)->{
			Index i = (Index) parent.getAdapter().getItem(position);
			Poem p = dataLoader.getPoem(i);
			Intent intent = new Intent(this, ContentActivity.class);
			intent.putExtra("poem", p);
			// A RESULT_OK return goes through the refresh branch in onActivityResult, so a
			// recording made on the content screen shows its marker.
			this.startActivityForResult(intent, 0x1234);
			this.overridePendingTransition(R.anim.view_move_left_show, R.anim.view_move_left_hide);
		});
		Random r = new Random();
		// nextInt(7) yields 0 to 6, so bg is 2 to 8, and one of the drawables bg2 to bg8 is looked
		// up by name.
		int bg = r.nextInt(7)+2;
		String name = "bg"+bg;
		int resID = getResources().getIdentifier(name , "drawable", getPackageName());
		findViewById(R.id.ll_parent).setBackgroundResource(resID);
		// The "auth" extra takes priority. Without it, the search uses the "title" extra.
		if(getIntent().hasExtra("auth")) {
			String auth = getIntent().getStringExtra("auth");
			// The search runs off the main thread. Its list is posted as Load_Complete, and the
			// callback builds the adapter.
			new Thread(() -> {
				List<Index> list = dataLoader.searchListByAuthor(auth);
				Message m = handler.obtainMessage(Load_Complete);
				m.obj = list;
				handler.sendMessage(m);
			}).start();
		}else{
			String title = getIntent().getStringExtra("title");
			new Thread(() -> {
				List<Index> list = dataLoader.searchListByTitle(title);
				Message m = handler.obtainMessage(Load_Complete);
				m.obj = list;
				handler.sendMessage(m);
			}).start();
		}
	}

	/*
	 * 创建文件的回调函数
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
		// A cancelled picker or content screen returns another code, and nothing is exported or
		// refreshed on that path.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_CODE_FOR_CREATE_FILE) {
				if (null != resultData) {
					Uri uri = resultData.getData();
					// The source is read through the content resolver, so the private file is
					// wrapped in a URI the same way as for sharing.
					Uri contentUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
							? FileProvider.getUriForFile(getApplicationContext(), "org.vv.classify.fileprovider", recordFile)
							: Uri.fromFile(recordFile);
					Snackbar.make(lvCatelog, exportFileFromUri(contentUri, uri) ? "录音已保存" : "录音保存失败", Snackbar.LENGTH_LONG).show();
				}
			} else if(adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
		super.onActivityResult(requestCode, resultCode, resultData);
		// A recreated activity gets the result before its search completes.
		if(adapter != null) adapter.notifyDataSetChanged();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the chosen recording, because the picker's result can arrive in a new instance of
		// this activity.
		outState.putSerializable("recordFile", recordFile);
	}

	/**
	 * If either stream is null, nothing is copied. IO errors are only printed. Returns whether the
	 * whole file was copied, which decides the message the caller shows.
	 */
	private boolean exportFileFromUri(Uri srcFileUri, Uri dstFileUri) {
		// Try-with-resources closes both streams on success and on an exception alike.
		try (InputStream in = getContentResolver().openInputStream(srcFileUri);
		     OutputStream out = getContentResolver().openOutputStream(dstFileUri)) {
			byte[] buffer = new byte[1024];
			if (in != null && out != null) {
				int read;
				// read returns -1 at the end of the stream. A 2500-byte recording is copied as
				// 1024, 1024 and then 452 bytes.
				while ((read = in.read(buffer)) > 0) {
					out.write(buffer, 0, read);
				}
				return true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	class MyHandlerCallback implements Handler.Callback {

		@Override
		public boolean handleMessage(Message msg) {
			if(msg.what == Load_Complete){
				List<Index> list = (List)msg.obj;
				// With a null list no adapter is set, so adapter stays null and the null checks in
				// onActivityResult skip the refresh.
				if(list!=null){
					adapter = new MyAdapter(CatelogActivity2.this,list);
					lvCatelog.setAdapter(adapter);
				}
			}
			return true;
		}

	}

	class MyAdapter extends BaseAdapter {
		private List<Index> indexes;
		private LayoutInflater mInflater;

		public MyAdapter(Context context, List<Index> indexes){
			this.mInflater = LayoutInflater.from(context);
			this.indexes = indexes;
		}
		@Override
		public int getCount() {
			return indexes.size();
		}

		@Override
		public Object getItem(int position) {
			return indexes.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are plain positions, so they are not stable if the list changes.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Index p = indexes.get(position);
			MyAdapter.ViewHolder holder;
			// Rows are inflated only when there is no recycled view. The child views are cached in
			// the tag so rebinding skips the lookups.
			if(convertView==null){
				holder = new MyAdapter.ViewHolder();
				convertView = mInflater.inflate(R.layout.list_item, null, false);
				holder.tvTitle = convertView.findViewById(R.id.tv_title);
				holder.tvAuth = convertView.findViewById(R.id.tv_auth);
				holder.ivRecord = convertView.findViewById(R.id.iv_record);
				convertView.setTag(holder);
			}else{
				holder = (MyAdapter.ViewHolder)convertView.getTag();
			}
			// Wraps the title in 《 》 book-title marks followed by a space.
			holder.tvTitle.setText(MessageFormat.format("《{0}》 ", p.getTitle()));
			holder.tvAuth.setText(p.getAuth());
			// The file check runs on every bind, so a notifyDataSetChanged after a delete or a new
			// recording updates the marker. GONE also frees the icon's space.
			File f = new File(getFilesDir(), MD5Utils.toMd5(p.getAuth()+p.getTitle())+".amr");
			if(f.exists()){
				holder.ivRecord.setVisibility(View.VISIBLE);
			}else{
				holder.ivRecord.setVisibility(View.GONE);
			}
			return convertView;
		}
		class ViewHolder {
			TextView tvTitle;
			TextView tvAuth;
			ImageView ivRecord;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key event reacts, not auto-repeats. It uses the same exit animation as
		// the back button.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			this.overridePendingTransition(R.anim.view_move_right_show, R.anim.view_move_right_hide);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private String getMIMEType(File f) {
		String type = "";
		String fName = f.getName();
		// Takes the text after the last dot, lowercased. For "x.AMR" this gives "amr". A name with
		// no dot yields the whole name, since lastIndexOf returns -1.
		String end = fName.substring(fName.lastIndexOf(".") + 1, fName.length()).toLowerCase(Locale.getDefault());
		if (end.equals("mp3") || end.equals("aac") || end.equals("amr")
				|| end.equals("mpeg") || end.equals("mp4")) {
			type = "audio";
		} else if (end.equals("jpg") || end.equals("gif") || end.equals("png")
				|| end.equals("jpeg")) {
			type = "image";
		} else {
			type = "*";
		}
		type += "/*";
		return type;
	}

}

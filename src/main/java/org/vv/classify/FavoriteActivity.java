/*
 * Shows the user's favorite poems, read from favorite.xml in the app's files directory, and
 * manages an optional voice recording for each poem. Lists load on a background thread and end in
 * a Load_Complete message, whose handler swaps the list field and refreshes MyAdapter on the
 * handler's thread. The author button first lists authors, then loads only that author's poems. A
 * recording is the file named by toMd5 of author plus title, plus ".amr". A long press on a row
 * that has one offers delete, export through a document picker whose result arrives in
 * onActivityResult, or share, with recordFile carrying the chosen file between these steps.
 */
package org.vv.classify;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.vv.business.DataLoader;
import org.vv.business.MD5Utils;
import org.vv.vo.Poem;

public class FavoriteActivity extends AdActivity {

    /**
     * Message codes for handler: Load_Data (0x1000) only shows the spinner, while Load_Complete
     * (0x1001) carries the loaded List<Poem> in obj.
     */
    private static final int Load_Data = 0x1000;
    private static final int Load_Complete = Load_Data + 1;
    TextView tvAppTitle;
    Button btnAll, btnAuthor,btnBack;

    DataLoader dataLoader;
    /**
     * Read by MyAdapter on each draw; the Load_Complete handler replaces it as a whole and never
     * edits it in place.
     */
    List<Poem> list = new ArrayList<>();
    ListView lvCatelog;

    MyAdapter adapter;
    ProgressDialog progressDialog;

    List<String> titles, authors;

    /**
     * Recording picked by the last long press; the dialog buttons and onActivityResult read it
     * after the dialog has closed.
     */
    File recordFile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);

        dataLoader = new DataLoader();
        // A picker opened before the activity was recreated still exports the chosen recording.
        if (savedInstanceState != null) recordFile = (File) savedInstanceState.getSerializable("recordFile");
        lvCatelog = this.findViewById(R.id.lv_catelog);
        btnAll = this.findViewById(R.id.btn_all);
        btnAuthor = this.findViewById(R.id.btn_author);
        btnBack = this.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

                overridePendingTransition(R.anim.view_move_right_show,R.anim.view_move_right_hide);
            }
        });

        lvCatelog.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final Poem p = list.get(position);

                // Uses the same name rule as MyAdapter.getView, so a row shows the record icon
                // exactly when this file exists. Returning true when the file is missing consumes
                // the long press with no dialog, so no item click follows either.
                recordFile = new File(getFilesDir(),MD5Utils.toMd5(p.getAuthor()+p.getTitle()) +".amr");
                if(!recordFile.exists()){
                    return true;
                }

                AlertDialog alertDialog = new AlertDialog.Builder(FavoriteActivity.this)
                        .setTitle("请选择功能")
                        .setNeutralButton("删除录音", (dialog, which) -> {
                            dialog.dismiss();
                            recordFile.delete();
                            // Redraws the rows so the deleted recording's icon disappears.
                            adapter.notifyDataSetChanged();
                        }).setNegativeButton("导出录音",(dialog, which) -> {
                            Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                            intent.addCategory(Intent.CATEGORY_OPENABLE);
                            intent.setType(getMIMEType(recordFile));
                            intent.putExtra(Intent.EXTRA_TITLE, p.getAuthor()+"-"+p.getTitle() );
                            // The copy happens later in onActivityResult, once the user has picked
                            // a destination.
                            startActivityForResult(intent, REQUEST_CODE_FOR_CREATE_FILE);

                            dialog.dismiss();
                        }).setPositiveButton("分享录音", (dialog,which)->{
                            dialog.dismiss();
                            Uri uri;
                            Intent share = new Intent(Intent.ACTION_SEND);
                            // 由文件得到uri
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                uri = FileProvider.getUriForFile(getApplicationContext(), "org.vv.classify.fileprovider", recordFile);
                                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            } else {
                                uri = Uri.fromFile(recordFile);
                            }
                            share.putExtra(Intent.EXTRA_STREAM, uri);
                            share.setType("audio/*");
                            share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(Intent.createChooser(share, "share"));
                        }).create();

                alertDialog.show();


                return true;
            }
        });
        lvCatelog.setOnItemClickListener((parent, view, position, id) -> {
            Poem p = list.get(position);
            Intent intent = new Intent(FavoriteActivity.this, ContentActivity.class);

            intent.putExtra("poem", p);
            // Any RESULT_OK from this request only refreshes the rows in onActivityResult, so
            // record icons are recomputed on return.
            startActivityForResult(intent, 0x1234);

            overridePendingTransition(R.anim.view_move_left_show,R.anim.view_move_left_hide);
        });
        btnAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads every favorite, which undoes an author filter; unlike the author path it
                // sends no Load_Data, so no spinner is shown.
                loadData();
            }
        });

        btnAuthor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAuthorDialog();
            }
        });
        adapter = new MyAdapter(this);
        lvCatelog.setAdapter(adapter);
        // nextInt(7) + 2 ranges from 2 to 8, so the name is one of "bg2" to "bg8", looked up by
        // name as a drawable.
        String bgName = "bg" + (new Random().nextInt(7) + 2);

        findViewById(R.id.ll_parent).setBackgroundResource(getResources()
                .getIdentifier(bgName, "drawable", getPackageName()));

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在读取本地数据..");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCanceledOnTouchOutside(false);

        // First load; the list stays empty until the Load_Complete message arrives.
        loadData();
    }

    protected void showAuthorDialog() {


        // Read on the calling UI thread, unlike the poem lists, and kept in the authors field.
        authors = dataLoader.getAuthorsFromFavorite(
                new File(getFilesDir(), "favorite.xml"));

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        //指定下拉列表的显示数据
        String[] authorNames = authors.toArray(new String[authors.size()]);
        //设置一个下拉的列表选择项
        builder.setItems(authorNames, (dialog, which) -> {
            // Shows the spinner before the load starts; Load_Complete dismisses it.
            handler.sendEmptyMessage(Load_Data);

            // which is the tapped row's index into authorNames, so 0 loads the first author's
            // poems.
            new Thread(() -> {
                // The list goes to Load_Complete, which replaces the list field as a whole and tells
                // the adapter on the handler's thread.
                handler.obtainMessage(Load_Complete, dataLoader
                        .getListByAuthFromFavorite(authorNames[which],
                                new File(getFilesDir(), "favorite.xml"))).sendToTarget();
            }).start();
        });
        AlertDialog ad = builder.create();
        Window dialogWindow = ad.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setWindowAnimations(R.style.dialog_anim);

        ad.show();
    }

    private void loadData() {
        new Thread(() -> {
            // favorite.xml is read off the UI thread, and the result is posted back through
            // handler.
            handler.obtainMessage(Load_Complete, dataLoader.getListFromFavorite(new File(getFilesDir(), "favorite.xml"))).sendToTarget();
        }).start();
    }
    class MyAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        public MyAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view = convertView;
            Poem p = list.get(position);
            // A recycled row reuses the ViewHolder stored in its tag, so only new rows inflate the
            // layout and look up views.
            if (convertView == null) {
                holder = new ViewHolder();
                view = mInflater.inflate(R.layout.list_item, null, false);
                holder.tvTitle = view.findViewById(R.id.tv_title);
                holder.tvAuth = view.findViewById(R.id.tv_auth);
                holder.ivRecord = view.findViewById(R.id.iv_record);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.tvTitle.setText(MessageFormat.format("《{0}》 ", p.getTitle()));
            holder.tvAuth.setText(p.getAuthor());

            // Visibility is set both ways because a recycled row may still show the icon of the
            // poem it displayed before. The file system is checked for every row drawn.
            if(new File(getFilesDir(),MD5Utils.toMd5(p.getAuthor()+p.getTitle()) +".amr").exists()){
                holder.ivRecord.setVisibility(View.VISIBLE);
            }else{
                holder.ivRecord.setVisibility(View.GONE);
            }
            return view;
        }
    }

    static class ViewHolder {
        TextView tvTitle, tvAuth;
        ImageView ivRecord;


    }
    private static final int REQUEST_CODE_FOR_CREATE_FILE = 100;

    private String getMIMEType(File f) {
        String type = "";
        String fName = f.getName();
        /* 取得扩展名 */
        String end = fName.substring(fName.lastIndexOf(".") + 1, fName.length()).toLowerCase(Locale.getDefault());

        /* 依扩展名的类型决定MimeType */
        if (end.equals("mp3") || end.equals("aac") || end.equals("amr") || end.equals("mpeg") || end.equals("mp4")) {
            type = "audio";
        } else if (end.equals("jpg") || end.equals("gif") || end.equals("png") || end.equals("jpeg")) {
            type = "image";
        } else {
            type = "*";
        }

        type += "/*";

        return type;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_FOR_CREATE_FILE) {
                if(data !=null) {
                    Uri uri = data.getData();
                    Uri sourceUri ;

                    // 由文件得到uri
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // The source is read through ContentResolver using the same URI forms as
                        // sharing; uri is the document the picker created.
                        sourceUri  = FileProvider.getUriForFile(getApplicationContext(), "org.vv.classify.fileprovider", recordFile);
                    } else {
                        sourceUri = Uri.fromFile(recordFile);
                    }
                    Snackbar.make(lvCatelog, exportFileFromUri(sourceUri, uri) ? "录音已保存" : "录音保存失败", Snackbar.LENGTH_SHORT).show();
                }
            } else {
                // Results of other requests, such as the one from ContentActivity, only refresh
                // the rows.
                adapter.notifyDataSetChanged();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
        // Runs for every result, canceled ones included, so record icons are recomputed whenever
        // the user returns here.
        adapter.notifyDataSetChanged();
    }

    /**
     * Copies in 1024-byte chunks. Both streams are closed by try-with-resources. If either stream
     * is null, nothing is copied, and an IOException is only printed. Returns whether the whole
     * file was copied.
     */
    private boolean exportFileFromUri(Uri from, Uri to){

        try(InputStream inputStream = getContentResolver().openInputStream(from);
            OutputStream outputStream = getContentResolver().openOutputStream(to);){
            byte[] buffer = new byte[1024];
            int byteCount;
            if(inputStream != null && outputStream !=null) {
                while ((byteCount = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, byteCount);
                }
                return true;
            }
        }catch (IOException e){
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the chosen recording across recreation; it is null if nothing has been
        // long-pressed yet.
        outState.putSerializable("recordFile", recordFile);
    }

    /**
     * Built as a field, so it binds to the looper of the thread that creates the activity. The
     * loader threads post to it, which confines changes to list and adapter to that thread.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {

            switch (msg.what) {
                case Load_Data:

                    if (progressDialog != null && !progressDialog.isShowing())
                        progressDialog.show();
                    break;
                case Load_Complete:
                    // Unchecked cast; every Load_Complete sender puts a List<Poem> from DataLoader
                    // into obj.
                    list = (List<Poem>) msg.obj;
                    adapter.notifyDataSetChanged();
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                    break;

            }
            // Returns true for both codes and for any other code, marking the message handled.
            return true;
        }
    });
    /**
     * 捕获back键，关闭页面并播放返回动画
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 handles only the first press and not key auto-repeat, so finish runs
        // once, with the same exit animation as btnBack.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // 处理按键事件
                finish();
                overridePendingTransition(R.anim.view_move_right_show,R.anim.view_move_right_hide);
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}

/*
 * Lists the poems of the data file named by the "fileName" extra and lets the user filter them by
 * title, description or author. Every list is built on a background thread and posted as a
 * Load_Complete message; the handler then swaps in a new MyAdapter on the main thread. A poem's
 * recording lives in the app files directory under the MD5 of author plus title with ".amr".
 * Long-pressing a poem that has one offers delete, share or export; export goes through a document
 * picker whose result onActivityResult copies into. recordFile carries the chosen recording from
 * the long press to those actions and survives recreation through saved state.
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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.vv.business.DataLoader;
import org.vv.business.MD5Utils;
import org.vv.vo.Poem;

public class CatelogActivity extends AdActivity {

    /**
     * Message codes for handler. Only Load_Complete is acted on; Load_Data messages reach the
     * callback and are consumed without effect.
     */
    private static final int Load_Data = 4096;
    private static final int Load_Complete = 4097;
    /**
     * The recording last long-pressed. The dialog buttons and the export result in
     * onActivityResult both read it, so it must be set before the picker opens.
     */
    File recordFile;
    Button btnBack, btnAll,btnAuthor,btnSearch;
    DataLoader dataLoader;
    //显示古诗的名字
    TextView tvAppTitle;
    /**
     * Data file passed to every DataLoader call, so all searches stay within one collection.
     */
    String fileName;
    // 列表数据适配器
    MyAdapter adapter;
    // 线性视图
    ListView lvCatelog;

    /**
     * Created during activity construction on the main thread, so the callback that touches
     * lvCatelog runs on that thread's looper.
     */
    Handler handler = new Handler(new MyHandlerCallback());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Goes through AdActivity.setContentView, which also decides whether the banner is loaded.
        setContentView(R.layout.activity_catelog);

        fileName = getIntent().getStringExtra("fileName");
        String name = getIntent().getStringExtra("name");

        dataLoader = new DataLoader();
        // A picker opened before the activity was recreated still exports the chosen recording.
        if (savedInstanceState != null) recordFile = (File) savedInstanceState.getSerializable("recordFile");

        lvCatelog = findViewById(R.id.lv_catelog);
         btnAll = findViewById(R.id.btn_all);
         btnAuthor = findViewById(R.id.btn_author);
        btnBack = findViewById(R.id.btn_back);
        btnSearch = findViewById(R.id.btn_search);

        tvAppTitle = findViewById(R.id.tv_app_title);
        tvAppTitle.setText(name);

        btnBack.setOnClickListener(v -> {
            finish();
            overridePendingTransition(R.anim.view_move_right_show, R.anim.view_move_right_hide);
        });

        lvCatelog.setOnItemLongClickListener((parent, view, position, id) -> {
            Poem poem = (Poem) parent.getAdapter().getItem(position);
            // The same name rule is used in MyAdapter.getView to show the record icon; both must
            // match, or a recording exists that the list never marks.
            recordFile = new File(getFilesDir(), MD5Utils.toMd5(poem.getAuthor() + poem.getTitle()) + ".amr");
            if (recordFile.exists()) {
                // The dialog opens only when a recording exists; otherwise the long press is still
                // consumed by returning true, so no tap follows it.
                new AlertDialog.Builder(CatelogActivity.this).setTitle("请选择功能").setNeutralButton("删除录音", (dialog, which) -> {
                            dialog.dismiss();
                            recordFile.delete();
                            // Rebinding the rows rechecks file existence, which hides the record
                            // icon for the deleted file.
                            adapter.notifyDataSetChanged();
                        }).setNegativeButton("导出录音"
                        , (dialog, which) -> {
                            Intent exportIntent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                            exportIntent.addCategory(Intent.CATEGORY_OPENABLE);
                            exportIntent.setType(getMIMEType(recordFile)); //设置类型
                            exportIntent.putExtra(Intent.EXTRA_TITLE, poem.getAuthor() + "-" + poem.getTitle());
                            startActivityForResult(exportIntent, REQUEST_CODE_FOR_CREATE_FILE); //REQUEST_CODE_FOR_CREATE_FILE 常量
                            dialog.dismiss();
                        }).setPositiveButton("分享录音", (dialog, which) -> {
                            dialog.dismiss();
                            Intent shareIntent = new Intent();
                            shareIntent.setAction(Intent.ACTION_SEND);
                           Uri fileUri;
                            // From Android N the file is shared through the FileProvider authority
                            // with a read grant; older versions pass a plain file URI.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                fileUri = androidx.core.content.FileProvider.getUriForFile(getApplicationContext(), "org.vv.classify.fileprovider", recordFile);
                                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            } else
                                fileUri = Uri.fromFile(recordFile);
                            shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                            shareIntent.setType("audio/*");
                            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(Intent.createChooser(shareIntent, "share"));
                        })
                        .create().show();
            }
            return true;
        });

        lvCatelog.setOnItemClickListener((parent, view, position, id) -> {
            // 获取当前选中项
            Poem item = (Poem) parent.getAdapter().getItem(position);
            // 跳转到内容页
            Intent intent = new Intent(this, ContentActivity.class);
            intent.putExtra("poem", item);
            // Any RESULT_OK other than REQUEST_CODE_FOR_CREATE_FILE refreshes the list on return,
            // so a recording made on the content page shows its icon.
            startActivityForResult(intent, 4660);
            overridePendingTransition(R.anim.view_move_left_show, R.anim.view_move_left_hide);
        });
        btnAll.setOnClickListener(v -> loadData());
        btnAuthor.setOnClickListener(tv -> showAuthorDialog());
        btnSearch.setOnClickListener(tv -> {
            showSearchDialog();
        });
        loadData();
        // 加载背景图片
        Random random = new Random();
        // nextInt(7) gives 0 to 6, so picNo runs from 2 to 8: a draw of 0 picks bg2 and 6 picks
        // bg8.
        int picNo = 2 + random.nextInt(7);
        String bgName = "bg" + picNo;
        findViewById(R.id.ll_parent).setBackgroundResource(getResources().getIdentifier(bgName, "drawable", getPackageName()));
    }

    private void showSearchDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(CatelogActivity.this);
        View searchView = LayoutInflater.from(CatelogActivity.this).inflate(R.layout.search_dialog, null);
        alertDialog.setView(searchView);
        RadioGroup rg = searchView.findViewById(R.id.radioGroup1);
        Button btnSearch = searchView.findViewById(R.id.btn_search);
        EditText etValue = searchView.findViewById(R.id.et_word);
        AlertDialog dialog = alertDialog.create();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.dialog_anim);
        btnSearch.setOnClickListener(bv -> {
            // An empty query closes the dialog without searching and keeps the current list.
            if (etValue.getText() != null && etValue.getText().length() == 0) {
                dialog.dismiss();
                return;
            }
            String v = etValue.getText().toString();
            // radio0 searches titles and radio1 descriptions; with any other checked id nothing is
            // loaded and the dialog just closes.
            switch (rg.getCheckedRadioButtonId()) {
                case R.id.radio0:
                    handler.sendEmptyMessage(Load_Data);
                    new Thread(() -> {
                        List<Poem> list = dataLoader.search(fileName, v, DataLoader.SEARCH_TITLE);
                        Message msg = handler.obtainMessage(Load_Complete);
                        msg.obj = list;
                        handler.sendMessage(msg);
                    }).start();
                    break;
                case R.id.radio1:
                    handler.sendEmptyMessage(Load_Data);
                    new Thread(() -> {
                        List<Poem> list = dataLoader.search(fileName, v, DataLoader.SEARCH_DESC);
                        Message msg = handler.obtainMessage(Load_Complete);
                        msg.obj = list;
                        handler.sendMessage(msg);
                    }).start();
                    break;
            }
            dialog.dismiss();
        });
        dialog.show();
    }

    private void loadData() {
        new Thread(() -> {
            // Loads the whole file; this backs both the initial list and the All button.
            List<Poem> list = dataLoader.getList(fileName);
            Message msg = handler.obtainMessage(Load_Complete);
            msg.obj = list;
            handler.sendMessage(msg);
        }).start();
    }

    /**
     * Kept apart from 4660, which marks returns from ContentActivity, so only picker results
     * trigger a copy.
     */
    private static final int REQUEST_CODE_FOR_CREATE_FILE = 100;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_FOR_CREATE_FILE) {
                if (resultData != null) {
                    Uri sourceUri = null;
                    Uri documentUri = resultData.getData();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // The source URI is rebuilt from recordFile, so the copy depends on the
                        // field having survived recreation through onSaveInstanceState.
                        sourceUri = androidx.core.content.FileProvider.getUriForFile(getApplicationContext(), "org.vv.classify.fileprovider", recordFile);
                    } else
                        sourceUri = Uri.fromFile(recordFile);
                    // The snackbar reports the boolean from exportFileFromUri: true only when both
                    // streams opened and the copy loop ran to the end.
                    Snackbar.make(lvCatelog, exportFileFromUri(sourceUri, documentUri) ? "录音已保存" : "录音保存失败", Snackbar.LENGTH_SHORT).show();
                }
            } else if (adapter != null)
                adapter.notifyDataSetChanged();
        }
        super.onActivityResult(requestCode, resultCode, resultData);
        // Runs for every result, whatever its code, once the list has loaded: a recreated activity
        // gets the result before its first load completes.
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Paired with the restore in onCreate; a null recordFile is stored and restored as null.
        outState.putSerializable("recordFile", recordFile);
    }

    /**
     * Copies in 1 KB chunks until read returns -1. If either stream is null, nothing is copied.
     * Both streams are closed by try-with-resources. Returns whether the whole file was copied.
     */
    private boolean exportFileFromUri(Uri sourceUri, Uri targetUri) {
        // If either URI cannot be opened, openInputStream or openOutputStream throws
        // FileNotFoundException, an IOException, and the method ends in the false return.
        try (InputStream in = getContentResolver().openInputStream(sourceUri);
             OutputStream os = getContentResolver().openOutputStream(targetUri)) {
            byte[] buffer = new byte[1024];
            int len;
            if (in != null && os != null) {
                while ((len = in.read(buffer)) > 0)
                    os.write(buffer, 0, len);
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event finishes with the same slide-right animation as btnBack;
        // repeats from a held key fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            overridePendingTransition(R.anim.view_move_right_show, R.anim.view_move_right_hide);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private String getMIMEType(File file) {
        String type = "";
        //获取后缀名前的分隔符"."在name中的位置。
        int dotIndex = file.getName().lastIndexOf(".");
        String end = file.getName().substring(dotIndex + 1, file.getName().length()).toLowerCase(Locale.getDefault());
        //在MIME和文件类型的匹配表中找到对应的MIME类型。
        if (end.equals("mp3") || end.equals("aac") ||
                end.equals("amr") || end.equals("mpeg") ||
                end.equals("mp4")) {
            type = "audio";
        } else if (end.equals("jpg") || end.equals("gif") ||
                end.equals("png") || end.equals("jpeg")) {
            type = "image";
        } else {
            type = "*";
        }
        type += "/*";
        return type;
    }

    protected void showAuthorDialog() { // 弹出对话框
        // Unlike the list loads, the author counts are read on the calling (main) thread before
        // the dialog is built.
        List<Map.Entry<String, Integer>> authors = dataLoader.getAuthorsFromFile(fileName);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        View v = LayoutInflater.from(this).inflate(R.layout.search_authors, null);
        alertDialog.setView(v);
        ListView lvDialog = v.findViewById(R.id.lv);
        AlertDialog dialog = alertDialog.create();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);//此处可以设置dialog显示的位置
        window.setWindowAnimations(R.style.dialog_anim);  //添加动画
        // Each entry pairs an author name with a number, which NameValueAdapter shows as "(n)"
        // beside the name.
        NameValueAdapter nva = new NameValueAdapter(this, authors);
        lvDialog.setAdapter(nva);

        lvDialog.setOnItemClickListener((parent, view, position, id) -> {
            Map.Entry<String, Integer> item = (Map.Entry<String, Integer>) parent.getAdapter().getItem(position);
            handler.sendEmptyMessage(Load_Data);
            new Thread(() -> {
                // The chosen author's poems come from the same fileName, and the result replaces
                // the list through Load_Complete like any other load.
                List<Poem> list = dataLoader.getListByAuth(item.getKey(), fileName);
                Message msg = handler.obtainMessage(Load_Complete);
                msg.obj = list;
                handler.sendMessage(msg);
            }).start();
            dialog.dismiss();
        });
        dialog.show();
    }

    class NameValueAdapter extends BaseAdapter {
        List<Map.Entry<String, Integer>> authors = new ArrayList<>();
        LayoutInflater inflater;

        /**
         * Keeps the caller's list itself, so the adapter shows what the list holds when the rows
         * are bound.
         */
        public NameValueAdapter(Context context, List<Map.Entry<String, Integer>> authors) {
            inflater = LayoutInflater.from(context);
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
            // Recycled rows reuse their holder from the tag; only freshly inflated rows look up
            // the two text views.
            Map.Entry<String, Integer> element = authors.get(position);
            NameValueViewHolder holder;
            if (convertView == null) {
                holder = new NameValueViewHolder();
                convertView = inflater.inflate(R.layout.search_count_list_item, parent, false);
                holder.tvName = convertView.findViewById(R.id.tv_name);
                holder.tvCount = convertView.findViewById(R.id.tv_count);
                convertView.setTag(holder);
            } else {
                holder = (NameValueViewHolder) convertView.getTag();
            }

            holder.tvName.setText(element.getKey());
            holder.tvCount.setText(MessageFormat.format("({0})", element.getValue()));
            return convertView;
        }
    }

    // 列表数据适配器
    class MyAdapter extends BaseAdapter {
        // 使用布局转换器动态加载视图(将xml转换为java对象)
        private LayoutInflater mInflater;
        /**
         * Replaced wholesale by a new adapter on each load rather than mutated, so
         * notifyDataSetChanged only rebinds rows to refresh record icons.
         */
        List<Poem> list;

        public MyAdapter(Context context, List<Poem> list) {
            mInflater = LayoutInflater.from(context);
            this.list = list;
        }

        @Override
        public int getCount() { // 数量
            return list.size();
        }

        @Override
        public Object getItem(int position) { // 根据位置获取条目
            return list.get(position);
        }

        @Override
        public long getItemId(int position) { // 根据位置获取条目ID
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) { // 根据位置获取视图
            ViewHolder holder = null;
            Poem poem = list.get(position);
            if (convertView == null) {
                // 使用布局转换器动态加载视图(将xml转换为java对象)
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.list_item, null);
                // 获得视图中的控件
                holder.tvTitle = convertView.findViewById(R.id.tv_title);
                holder.tvAuth = convertView.findViewById(R.id.tv_auth);
                holder.ivRecord = convertView.findViewById(R.id.iv_record);
                convertView.setTag(holder);
            } else {
                // 利用缓存视图
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tvTitle.setText(MessageFormat.format("《{0}》 ", poem.getTitle()));
            holder.tvAuth.setText(poem.getAuthor());
            // Recomputed on every bind, so after a delete, or on return from ContentActivity,
            // notifyDataSetChanged updates the icon without reloading the list.
            if (new File(getFilesDir(), MD5Utils.toMd5(poem.getAuthor() + poem.getTitle()) + ".amr").exists()) {
                holder.ivRecord.setVisibility(View.VISIBLE);
            } else {
                holder.ivRecord.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    static class ViewHolder {
        TextView tvTitle;
        TextView tvAuth;
        ImageView ivRecord;
    }

    static class NameValueViewHolder {
        TextView tvCount;
        TextView tvName;
    }

    class MyHandlerCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            // A null list from DataLoader becomes an empty one, so the view shows no rows instead
            // of failing in getCount. Each result gets a new adapter, and the adapter field is
            // what onActivityResult and the delete action notify.
            if (msg.what == Load_Complete) {
                List<Poem> list = (List<Poem>) msg.obj;
                if (list == null) {
                    list = new ArrayList<>();
                }
                // 加载线性列表
                adapter = new MyAdapter(CatelogActivity.this, list);
                lvCatelog.setAdapter(adapter);
            }
            // Returning true marks every message as handled, including Load_Data.
            return true;
        }
    }
}

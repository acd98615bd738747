/*
 * Shows one poem passed in the launching intent and lets the user resize its text, mark it as a
 * favorite, and record or play back their own reading of it. Font sizes are kept in the "config"
 * preferences. Favorites are read and written through DataLoader in favorite.xml in internal
 * storage. Each take is recorded into a shared tmp.amr and, once stopped, is copied or merged into
 * the poem's own .amr file. The isRecording flag and the nullable mediaRecorder are shared by
 * record, stop, the recorder's error listener and onPause, and they keep playback disabled while a
 * take is running.
 */
package org.vv.classify;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Random;

import org.vv.business.AmrMergeTools;
import org.vv.business.DataLoader;
import org.vv.business.MD5Utils;
import org.vv.vo.Poem;

public class ContentActivity extends AdActivity {
    private static final String TAG = "ContentActivity";

    Button btnBack;
    TextView tvTitle;
    TextView tvAuthor;
    TextView tvDesc;
    ImageButton ibPlay;
    Button btnRecord;
    ImageView ivFontSmall;
    ImageView ivFontBig;
    ImageView ivFavorite;

    /**
     * Text sizes in sp. They change in steps of 0.5 and are clamped to 16–24 for the title and
     * 14–22 for author and description.
     */
    float titleSize;
    float authorSize;
    float descSize;

    DataLoader dataLoader;
    Poem poem;


    MediaRecorder mediaRecorder;
    MediaPlayer mediaPlayer;

    /**
     * Holds the start timestamp while recording. On stop it is overwritten with the elapsed
     * duration in milliseconds.
     */
    long recordTime;
    /**
     * The poem's saved reading. It exists only after a take of at least two seconds has been
     * copied or merged into it.
     */
    File recordFile;
    File recordTmpFile;
    /**
     * True only between a successful start in record() and a later stop(), recorder error, or
     * onPause.
     */
    boolean isRecording = false;

    String recordFileName = "";

    /**
     * Streams the source into the target in 8 KB chunks, creating or truncating the target.
     * IOExceptions reach the caller, and the finally block still closes whichever streams were
     * opened.
     */
    public static void copyFile(File sourceFile, File targetFile) throws IOException {
        BufferedInputStream inBuff = null;
        BufferedOutputStream outBuff = null;
        try {
            inBuff = new BufferedInputStream(new FileInputStream(sourceFile));

            outBuff = new BufferedOutputStream(new FileOutputStream(targetFile));

            byte[] b = new byte[1024 * 8];
            int len;
            while ((len = inBuff.read(b)) != -1) {
                outBuff.write(b, 0, len);
            }
            outBuff.flush();
        } finally {
            if (inBuff != null)
                inBuff.close();
            if (outBuff != null)
                outBuff.close();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content);
        dataLoader = new DataLoader();
        // Every later step dereferences poem, so the activity needs a Poem under the "poem" extra.
        poem = (Poem) getIntent().getSerializableExtra("poem");

        // The defaults 18/16/16 apply until the first resize tap saves values through setFont.
        SharedPreferences sharedPreferences = getSharedPreferences("config", Context.MODE_PRIVATE);
        titleSize = sharedPreferences.getFloat("title_size", 18);
        authorSize = sharedPreferences.getFloat("author_size", 16);
        descSize = sharedPreferences.getFloat("desc_size", 16);

        tvTitle = findViewById(R.id.tv_title);
        tvAuthor = findViewById(R.id.tv_author);
        tvDesc = findViewById(R.id.tv_desc);

        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleSize);
        tvAuthor.setTextSize(TypedValue.COMPLEX_UNIT_SP, authorSize);
        tvDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, descSize);

        ivFontSmall = findViewById(R.id.iv_font_small);
        ivFontBig = findViewById(R.id.iv_font_big);
        ivFavorite = findViewById(R.id.iv_favorite);

        tvTitle.setText(poem.getTitle());
        tvAuthor.setText("作者：" + poem.getAuthor());
        tvDesc.setText(Html.fromHtml(poem.getDesc()));

        btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(v -> {
            finish();
            overridePendingTransition(R.anim.view_move_right_show, R.anim.view_move_right_hide);
        });

        // The file is checked again on every tap rather than cached, so the star always flips
        // relative to what favorite.xml currently holds.
        ivFavorite.setOnClickListener(v -> {
            if (dataLoader.isExist(new File(getFilesDir(), "favorite.xml"), poem)) {
                ivFavorite.setImageResource(R.drawable.ic_menu_star);
                dataLoader.removeFavorite(new File(getFilesDir(), "favorite.xml"), poem);
            } else {
                ivFavorite.setImageResource(R.drawable.ic_menu_star_on);
                dataLoader.addFavorite(new File(getFilesDir(), "favorite.xml"), poem);
            }
        });
        // Each tap shrinks all three sizes by 0.5 and clamps them at their floors. For example, a
        // title at 16.5 becomes 16, and another tap gives 15.5, which is clamped back to 16.
        ivFontSmall.setOnClickListener(v -> {
            titleSize -= 0.5;
            authorSize -= 0.5;
            descSize -= 0.5;
            if (titleSize <= 16) {
                titleSize = 16;
            }
            if (authorSize <= 14) {
                authorSize = 14;
            }
            if (descSize <= 14) {
                descSize = 14;
            }
            setFont();
        });
        // Mirrors the shrink handler upward. Starting from the default 16, the description reaches
        // its cap of 22 after twelve taps and then stays there.
        ivFontBig.setOnClickListener(v -> {
            titleSize += 0.5;
            authorSize += 0.5;
            descSize += 0.5;
            if (titleSize >= 24) {
                titleSize = 24;
            }
            if (authorSize >= 22) {
                authorSize = 22;
            }
            if (descSize >= 22) {
                descSize = 22;
            }
            setFont();
        });

        ibPlay = findViewById(R.id.ib_play);
        btnRecord = findViewById(R.id.btnRecord);
        ibPlay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Playback is ignored during a take, which also covers the window before the
                // button is visibly disabled.
                if (isRecording) return;

                if (recordFile == null || !recordFile.exists()) {
                    Toast.makeText(ContentActivity.this, "录音文件不存在", Toast.LENGTH_SHORT).show();
                    return;
                }
                // reset() puts the player back to its idle state. Starting again therefore always
                // needs setDataSource and prepare, which also picks up a file that was replaced or
                // merged since the last play.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.reset();
                    ibPlay.setImageResource(R.drawable.ic_media_play);
                } else {
                    mediaPlayer.reset();
                    try {
                        Log.d("", recordFile.getAbsolutePath());
                        mediaPlayer.setDataSource(recordFile.getAbsolutePath());
                        mediaPlayer.prepare();
                    } catch (IllegalArgumentException | IllegalStateException | IOException | SecurityException e) {
                        e.printStackTrace();
                        return;
                    }
                    mediaPlayer.start();
                    ibPlay.setImageResource(R.drawable.ic_media_stop);

                }
            }

        });
        btnRecord.setOnClickListener(v -> {

            // On API 23+ without the microphone permission, the tap only asks for it and returns.
            // onGranted does nothing, so the user must tap again to start recording.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !XXPermissions.isGranted(this, Permission.RECORD_AUDIO)) {
                XXPermissions.with(this)
                        .permission(Permission.RECORD_AUDIO)
                        .request(new OnPermissionCallback() {

                            @Override
                            public void onGranted(List<String> permissions, boolean all) {

                            }

                            @Override
                            public void onDenied(List<String> permissions, boolean never) {
                                if (never) {
                                    Toast.makeText(ContentActivity.this, "拒绝授权，请手动授予录音权限", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(ContentActivity.this, "缺少必要的权限，请授权所需要的权限，否则无法录音", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                return;
            }
            if (!isRecording) {
                record();
                // A recorder that failed to prepare leaves nothing recording.
                if (!isRecording) return;
                btnRecord.setText(R.string.record_stop);
                recordTime = System.currentTimeMillis();
            } else {
                stop();
                btnRecord.setText(R.string.record_start);
                // Takes shorter than 2000 ms return here without touching recordFile, and tmp.amr
                // is left as it is.
                recordTime = System.currentTimeMillis() - recordTime;
                if (recordTime < 2 * 1000) {
                    Toast.makeText(this, R.string.record_tip1, Toast.LENGTH_SHORT).show();
                    return;
                }
                // With a saved reading present, the user picks one of three actions. The positive
                // button replaces it (delete, copy the take over, delete the take). The negative
                // button only dismisses, leaving both files. The neutral button appends the take
                // to the saved file through AmrMergeTools and then deletes the take.
                if (recordFile.exists()) {

                    AlertDialog alertDialog = new AlertDialog.Builder(ContentActivity.this)
                            .setTitle(R.string.record_tip2)
                            .setPositiveButton(R.string.record_tip3, (dialog, which) -> {
                                dialog.dismiss();
                                recordFile.delete();
                                try {
                                    copyFile(recordTmpFile, recordFile);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    Log.e(TAG, "复制失败！！！");
                                }
                                recordTmpFile.delete();
                            })
                            .setNegativeButton(R.string.record_tip4, (dialog, which) -> {
                                dialog.dismiss();
                            })
                            .setNeutralButton(R.string.record_tip5, (dialog, which) -> {
                                AmrMergeTools tools = new AmrMergeTools();
                                tools.merge(recordFile, recordTmpFile);
                                recordTmpFile.delete();
                                dialog.dismiss();
                            }).create();
                    Window window = alertDialog.getWindow();
                    window.setGravity(Gravity.CENTER);
                    window.setWindowAnimations(R.style.dialog_anim);
                    alertDialog.show();
                } else {
                    // First take for this poem: the temporary file is copied into place and then
                    // deleted, even when the copy throws.
                    try {
                        copyFile(recordTmpFile, recordFile);
                    } catch (IOException e) {
                        Log.e(TAG, "复制失败！！！");
                    }
                    recordTmpFile.delete();
                }
            }

        });
        // The name comes from author followed by title, so each poem keeps its own reading while
        // all poems share the one temporary file.
        recordFileName = MD5Utils.toMd5(poem.getAuthor() + poem.getTitle());
        recordFile = new File(getFilesDir(), recordFileName + ".amr");
        recordTmpFile = new File(getFilesDir(), "tmp.amr");
        // settings() configures whatever instance this field holds and only creates a new one once
        // stop() or an error has nulled it.
        mediaRecorder = new MediaRecorder();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(mp ->
                ibPlay.setImageResource(R.drawable.ic_media_play));

        // nextInt(7) yields 0–6, so bgName is one of bg2 through bg8, resolved as a drawable by
        // name.
        String bgName = "bg" + (new Random().nextInt(7) + 2);
        ViewGroup ll_parent = findViewById(R.id.ll_parent);
        ll_parent.setBackgroundResource(getResources().getIdentifier(bgName, "drawable", getPackageName()));

        if (dataLoader.isExist(new File(getFilesDir(), "favorite.xml"), poem)) {
            ivFavorite.setImageResource(R.drawable.ic_menu_star_on);
        } else {
            ivFavorite.setImageResource(R.drawable.ic_menu_star);
        }

    }

    /**
     * Also stops playback. MediaRecorder.stop() can throw a RuntimeException, for instance when
     * nothing usable was captured, so it is caught and release still runs. The recorder is nulled
     * afterwards so that the next record() builds a fresh one.
     */
    private void stop() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) mediaPlayer.reset();

        if (isRecording) {
            try {
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                Log.e("", "mediaRecorder stop()");
            }
            mediaRecorder.release();
            mediaRecorder = null;
            ibPlay.setEnabled(true);

            isRecording = false;
        }
    }


    /**
     * Any running playback or recording is torn down first. When prepare fails, the recorder is
     * released and nulled and isRecording stays false, which the record button checks before
     * changing its label.
     */
    private void record() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.reset();
            ibPlay.setImageResource(R.drawable.ic_media_play);
        }
        if (isRecording) {
            try {
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                Log.e("", "mediaRecorder stop()");
            }
            mediaRecorder.release();
            mediaRecorder = null;

            ibPlay.setEnabled(true);

            isRecording = false;
        }
        settings();
        try {
            mediaRecorder.prepare();
        } catch (IllegalStateException | IOException e) {
            e.printStackTrace();
            mediaRecorder.release();
            mediaRecorder = null;
            Toast.makeText(ContentActivity.this, "录音发生错误", Toast.LENGTH_SHORT).show();
            return;
        }
        mediaRecorder.start();

        ibPlay.setEnabled(false);

        isRecording = true;
    }

    /**
     * The calls run in the order MediaRecorder requires: source before output format, and format
     * before encoder and output file. Every take is written to recordTmpFile, never directly to
     * the poem's file.
     */
    private void settings() {
        if (mediaRecorder == null) {
            mediaRecorder = new MediaRecorder();
        }
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);     //设置音频来源
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mediaRecorder.setOutputFile(recordTmpFile.getAbsolutePath());
        // Releases the recorder, clears the flag and re-enables playback. The record button's
        // label is not reset here.
        mediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
            @Override
            public void onError(MediaRecorder mr, int what, int extra) {
                if (mediaRecorder != null) {
                    try {
                        mediaRecorder.stop();
                    } catch (RuntimeException e) {
                        Log.e("", "mediaRecorder stop()");
                    }
                    mediaRecorder.release();
                    mediaRecorder = null;
                }
                isRecording = false;

                ibPlay.setEnabled(true);
                Toast.makeText(ContentActivity.this, "录音发生错误", Toast.LENGTH_SHORT).show();

            }
        });
    }

    /**
     * Applies the current sizes to the three views and saves them asynchronously with apply(), so
     * they are used the next time any poem opens.
     */
    private void setFont() {
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleSize);
        tvAuthor.setTextSize(TypedValue.COMPLEX_UNIT_SP, authorSize);
        tvDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, descSize);

        SharedPreferences.Editor editor = getSharedPreferences("config", MODE_PRIVATE).edit();
        editor.putFloat("title_size", titleSize);
        editor.putFloat("author_size", authorSize);
        editor.putFloat("desc_size", descSize);
        editor.apply();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Closes the screen with the same slide-out animation as the on-screen back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) { //拦截返回键
            finish();
            overridePendingTransition(R.anim.view_move_right_show, R.anim.view_move_right_hide);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        // Leaving the screen ends any take or playback. A take ended this way is not copied into
        // the poem's file.
        stop();
        btnRecord.setText("点击录音");
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Both players are released here. The recorder is nulled, matching the null checks used
        // elsewhere.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
        super.onDestroy();
    }

}

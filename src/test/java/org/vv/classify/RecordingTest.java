/*
 * Robolectric tests for per-poem voice recordings: recording through the poem screen's button,
 * playback, and the long-press share, export and delete menu in the category, search and
 * favourites lists. A poem's recording sits in the files directory under the MD5 of author plus
 * title with an .amr suffix. recordingOf rebuilds that name so tests can plant or inspect the file
 * directly. Each take goes through take, which supplies tmp.amr; the assertions then check whether
 * the app kept, merged, replaced or dropped that data. The screens come from PoemScreensTest's
 * helpers, and Screens.click runs dialog-button actions.
 */
package org.vv.classify;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.vv.business.DataLoader;
import org.vv.business.MD5Utils;
import org.vv.vo.Poem;

@RunWith(RobolectricTestRunner.class)
public class RecordingTest {
    /**
     * 江雪, the third poem of shanshui.xml, is the poem every test records; that makes it row 2 of
     * the category list used with manage.
     */
    private final Poem jiangxue = new DataLoader().getList("shanshui.xml").get(2);

    private static File filesDir() {
        return RuntimeEnvironment.getApplication().getFilesDir();
    }

    /**
     * The name must match the one the app builds: MD5 of author then title, plus .amr, so a test
     * can plant a recording the screens will find.
     */
    private static File recordingOf(Poem poem) {
        return new File(filesDir(), MD5Utils.toMd5(poem.getAuthor() + poem.getTitle()) + ".amr");
    }

    /**
     * US-ASCII keeps the bytes identical to the text, so contents can be compared with exported
     * streams read back the same way.
     */
    private static void write(File file, String text) throws Exception {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.US_ASCII));
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.US_ASCII);
    }

    /**
     * With the microphone already granted, a record click starts recording at once instead of
     * asking, as recordAsksForTheMicrophone shows for the other case.
     */
    private ContentActivity grantedPoem() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        return PoemScreensTest.poem(jiangxue);
    }

    /**
     * One take: the recorder writes no audio under Robolectric, so the test writes tmp.amr. The
     * app times a take by the wall clock, so a long one really waits.
     */
    private static void take(ContentActivity activity, String frames, boolean overTwoSeconds) throws Exception {
        Button record = activity.findViewById(R.id.btnRecord);
        record.performClick();
        assertEquals(activity.getString(R.string.record_stop), record.getText().toString());
        // "#!AMR\n" is the AMR file header; the letters after it stand in as frames, which lets a
        // merge's result be read off directly.
        write(new File(filesDir(), "tmp.amr"), "#!AMR\n" + frames);
        if (overTwoSeconds) {
            // 2100 ms clears the two-second minimum with some margin, since the app measures the
            // take with the real clock.
            Thread.sleep(2100);
        }
        record.performClick();
        assertEquals(activity.getString(R.string.record_start), record.getText().toString());
    }

    @Test
    public void recordAsksForTheMicrophoneAndReportsADenial() {
        ContentActivity activity = PoemScreensTest.poem(jiangxue);
        activity.findViewById(R.id.btnRecord).performClick();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, asked);
        // Robolectric shows no system dialog, so the denial is delivered by hand with the request
        // code the activity recorded.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("拒绝授权，请手动授予录音权限", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTakeUnderTwoSecondsIsDropped() throws Exception {
        ContentActivity activity = grantedPoem();
        take(activity, "AAAA", false);
        // A take under two seconds only gives the record_tip1 toast and leaves no recording for
        // the poem.
        assertEquals(activity.getString(R.string.record_tip1), ShadowToast.getTextOfLatestToast());
        assertFalse(recordingOf(jiangxue).exists());
    }

    @Test
    public void firstTakeIsKeptAndLaterTakesReplaceOrMerge() throws Exception {
        ContentActivity activity = grantedPoem();
        File tmp = new File(filesDir(), "tmp.amr");
        take(activity, "AAAA", true);
        // With no earlier recording, tmp.amr becomes the poem's file unchanged, header and frames
        // alike.
        assertEquals("#!AMR\nAAAA", read(recordingOf(jiangxue)));
        assertFalse(tmp.exists());

        take(activity, "BBBB", true);
        // A second take asks how to combine: positive replaces and neutral merges; the negative
        // button, labelled record_tip4, is checked only for its label.
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.record_tip2), shadowOf(choice).getTitle().toString());
        assertEquals(activity.getString(R.string.record_tip4), choice.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        Screens.click(choice.getButton(AlertDialog.BUTTON_NEUTRAL));
        // Merging appends only the new frames: the second take's 6-byte "#!AMR\n" header is
        // skipped, giving "#!AMR\nAAAABBBB" with one header.
        assertEquals("#!AMR\nAAAABBBB", read(recordingOf(jiangxue)));
        assertFalse(tmp.exists());

        take(activity, "CCCC", true);
        // Positive replaces the stored recording with the new take, and tmp.amr is again removed.
        Screens.click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("#!AMR\nCCCC", read(recordingOf(jiangxue)));
        assertFalse(tmp.exists());
    }

    @Test
    public void playNeedsARecordingThenPlaysAndStops() throws Exception {
        ContentActivity activity = PoemScreensTest.poem(jiangxue);
        ImageButton play = activity.findViewById(R.id.ib_play);
        // With no recording file, play shows a toast and does not start the player.
        play.performClick();
        assertEquals("录音文件不存在", ShadowToast.getTextOfLatestToast());

        write(recordingOf(jiangxue), "#!AMR\nAAAA");
        DataSource source = DataSource.toDataSource(recordingOf(jiangxue).getAbsolutePath());
        // The first play makes the data source throw an IOException. With ASSERT behaviour, any
        // player call made in a wrong state fails the test, so the app must not go on to prepare
        // or start after the failure.
        ShadowMediaPlayer.addException(source, new IOException("unreadable"));
        shadowOf(activity.mediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        play.performClick();
        assertFalse(activity.mediaPlayer.isPlaying());
        // resetStaticState clears the planted exception; the media info then gives the file a 3000
        // ms duration and no preparation delay, so playback starts at once.
        ShadowMediaPlayer.resetStaticState();
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(3000, 0));
        play.performClick();
        assertTrue(activity.mediaPlayer.isPlaying());
        assertEquals(R.drawable.ic_media_stop, shadowOf(play.getDrawable()).getCreatedFromResId());
        // A click while playing stops playback instead of restarting it, and the icon returns to
        // play.
        play.performClick();
        assertFalse(activity.mediaPlayer.isPlaying());
        assertEquals(R.drawable.ic_media_play, shadowOf(play.getDrawable()).getCreatedFromResId());
    }

    /** The row icon, then the long-press menu's share, export and delete, in one list screen. */
    private static void manage(AppCompatActivity activity, ListView lv, int withRecording, File recording) throws Exception {
        assertEquals(View.VISIBLE, icon(lv, withRecording));
        // Another row without a recording must hide the icon; that row is 0 unless the recording
        // sits at 0, then 1.
        assertEquals(View.GONE, icon(lv, withRecording == 0 ? 1 : 0));
        // The listener is called directly with a null view, so the menu must work from the
        // position alone.
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, withRecording, withRecording);
        // Positive is share: a chooser wraps an ACTION_SEND whose stream is a FileProvider URI for
        // the recording under its files root.
        Screens.click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://org.vv.classify.fileprovider/files/" + recording.getName(), shared.toString());

        lv.getOnItemLongClickListener().onItemLongClick(lv, null, withRecording, withRecording);
        // Negative is export: the app asks for a target document with ACTION_CREATE_DOCUMENT and
        // copies the recording there once a URI comes back.
        Screens.click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE));
        Intent create = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.getAction());
        Uri document = Uri.parse("content://documents/reading.amr");
        ByteArrayOutputStream exported = new ByteArrayOutputStream();
        // The shadow resolver hands the app this in-memory stream for the document URI, so the
        // copied bytes can be compared with the file.
        shadowOf(activity.getContentResolver()).registerOutputStream(document, exported);
        // receiveResult pairs the result with that start Intent, so it reaches onActivityResult
        // with the request code the app used.
        shadowOf(activity).receiveResult(create, Activity.RESULT_OK, new Intent().setData(document));
        assertEquals(read(recording), exported.toString("US-ASCII"));

        lv.getOnItemLongClickListener().onItemLongClick(lv, null, withRecording, withRecording);
        // Neutral is delete: the file is removed and the row's icon is hidden.
        Screens.click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL));
        assertFalse(recording.exists());
        assertEquals(View.GONE, icon(lv, withRecording));
    }

    private static int icon(ListView lv, int position) {
        View row = lv.getAdapter().getView(position, null, lv);
        return row.findViewById(R.id.iv_record).getVisibility();
    }

    @Test
    public void longPressManagesARecordingInEachList() throws Exception {
        write(recordingOf(jiangxue), "#!AMR\nAAAA");
        CatelogActivity category = PoemScreensTest.category("shanshui.xml", "山水");
        manage(category, PoemScreensTest.rows(category, 4), 2, recordingOf(jiangxue));

        // Each stage writes different frames, so each check sees the file planted in that stage
        // rather than an earlier one.
        write(recordingOf(jiangxue), "#!AMR\nBBBB");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CatelogActivity2.class).putExtra("title", "江雪");
        CatelogActivity2 found = Robolectric.buildActivity(CatelogActivity2.class, intent).setup().get();
        ListView lv = PoemScreensTest.rows(found, 1);
        // On the search screen only delete is exercised, on its single row.
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
        Screens.click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL));
        assertFalse(recordingOf(jiangxue).exists());

        // The export target is picked after the list screen is recreated, e.g. by a rotation.
        write(recordingOf(jiangxue), "#!AMR\nDDDD");
        // A controller is kept this time because recreate() needs it.
        ActivityController<CatelogActivity> controller = Robolectric.buildActivity(CatelogActivity.class, category.getIntent()).setup();
        lv = PoemScreensTest.rows(controller.get(), 4);
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 2, 2);
        Screens.click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE));
        // recreate() replaces the activity that started the export, so the new instance must still
        // know which recording to write when the result arrives.
        controller.recreate();
        Uri document = Uri.parse("content://documents/after-recreate.amr");
        ByteArrayOutputStream exported = new ByteArrayOutputStream();
        shadowOf(controller.get().getContentResolver()).registerOutputStream(document, exported);
        // The result goes straight to the new instance with request code 100, the code this test
        // expects export to use.
        controller.get().onActivityResult(100, Activity.RESULT_OK, new Intent().setData(document));
        assertEquals("#!AMR\nDDDD", exported.toString("US-ASCII"));

        write(recordingOf(jiangxue), "#!AMR\nCCCC");
        DataLoader loader = new DataLoader();
        // 江雪 is added second of two favourites, so in the favourites list its recording is on row
        // 1.
        loader.addFavorite(new File(filesDir(), "favorite.xml"), loader.getList("shanshui.xml").get(0));
        loader.addFavorite(new File(filesDir(), "favorite.xml"), jiangxue);
        FavoriteActivity favorites = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        manage(favorites, PoemScreensTest.rows(favorites, 2), 1, recordingOf(jiangxue));
    }

    @Test
    public void voiceDialogShowsTheRecordingViewWithItsAnimation() {
        AppCompatActivity activity = PoemScreensTest.poem(jiangxue);
        // VoiceDialog is built directly on a poem screen, apart from the record flow.
        Dialog dialog = new VoiceDialog(activity);
        dialog.show();
        assertEquals(R.style.dialog_anim, dialog.getWindow().getAttributes().windowAnimations);
        // The dialog's view is the single child of the content frame, a TextView showing the
        // record_stop text.
        TextView view = (TextView) ((android.view.ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(activity.getString(R.string.record_stop), view.getText().toString());
    }
}

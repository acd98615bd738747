/*
 * Drives MainActivity and the screens it opens under Robolectric. Each check goes through what a
 * user sees and the intents the screens start, not through internals. setUp builds a fresh
 * activity for every test, and the tests then click views, menu items and dialog buttons. After
 * each click, the test reads the next started intent from the activity's shadow. Work done off the
 * UI thread is awaited with Screens.waitFor before asserting. Later screens such as
 * CatelogActivity2, InfoMenuActivity and MoreActivity are built from the captured intents, so they
 * receive exactly what MainActivity sent.
 */
package org.vv.classify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.qq.e.ads.banner2.UnifiedBannerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.vv.business.ContentUtils;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;

    @Before
    public void setUp() {
        // Runs before the activity is built. The first test expects the signature warning to be
        // showing as soon as setup ends.
        Screens.installCertificate();
        // setup takes the activity through create, start and resume, so its views and dialogs
        // exist when each test begins.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private Intent nextStarted() {
        // Each call removes the intent it returns from the shadow's queue, so successive calls see
        // successive starts. null means nothing was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void foreignSignatureShowsTheWarningWhoseOkFinishes() {
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("警告", shadowOf(warning).getTitle().toString());
        assertFalse(activity.isFinishing());
        // Only the warning's positive button finishes the activity; before the click it is still
        // running.
        Screens.click(warning.getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void categoryGridShowsNamesAndIconsAndOpensACategory() {
        GridView grid = activity.findViewById(R.id.gv_catelog);
        // The adapter is set later, so the test waits until it exists and all three category cells
        // are laid out.
        Screens.waitFor(() -> grid.getAdapter() != null && grid.getChildCount() == 3);
        View cell = grid.getChildAt(1);
        assertEquals("思乡", ((TextView) cell.findViewById(R.id.tv_catelog)).getText().toString());
        ImageView icon = cell.findViewById(R.id.iv_catelog);
        // Icons load on a worker thread. The wait ends once the drawable is no longer the launcher
        // icon, meaning the category image has replaced it.
        Screens.waitFor(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() != R.mipmap.ic_launcher);

        // Clicking the second cell starts CatelogActivity with that category's file name and
        // display name as extras.
        grid.performItemClick(cell, 1, 1);
        Intent intent = nextStarted();
        assertEquals(CatelogActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("sixiang.xml", intent.getStringExtra("fileName"));
        assertEquals("思乡", intent.getStringExtra("name"));
    }

    private static ListView listOf(Intent intent) {
        // Builds the list screen from the intent MainActivity produced, then waits for its adapter
        // to be set.
        CatelogActivity2 list = Robolectric.buildActivity(CatelogActivity2.class, intent).setup().get();
        ListView lv = list.findViewById(R.id.lv_catelog);
        Screens.waitFor(() -> lv.getAdapter() != null);
        return lv;
    }

    @Test
    public void authorButtonListsEveryAuthorAndOpensTheirPoems() {
        activity.findViewById(R.id.btn_author).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView lv = dialog.findViewById(R.id.lv);
        // One row per author across the whole book, five in all.
        assertEquals(5, lv.getAdapter().getCount());
        View first = lv.getAdapter().getView(0, null, lv);
        assertEquals("李白", ((TextView) first.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("(4)", ((TextView) first.findViewById(R.id.tv_count)).getText().toString());

        // Choosing an author closes the dialog and starts a list whose size, 4, matches the count
        // shown in the row.
        lv.performItemClick(first, 0, 0);
        assertFalse(dialog.isShowing());
        Intent intent = nextStarted();
        assertEquals("李白", intent.getStringExtra("auth"));
        assertEquals(4, listOf(intent).getAdapter().getCount());
    }

    @Test
    public void searchButtonClosesOnAnEmptyWordAndListsMatchingTitles() {
        activity.findViewById(R.id.btn_search).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // With the word field still empty, the search button only dismisses the dialog and starts
        // nothing.
        dialog.findViewById(R.id.btn_search).performClick();
        assertFalse(dialog.isShowing());
        assertNull(nextStarted());

        activity.findViewById(R.id.btn_search).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_word)).setText("望");
        dialog.findViewById(R.id.btn_search).performClick();
        Intent intent = nextStarted();
        assertEquals(CatelogActivity2.class.getName(), intent.getComponent().getClassName());
        assertEquals("望", intent.getStringExtra("title"));
        ListView lv = listOf(intent);
        assertEquals(2, lv.getAdapter().getCount());
        View row = lv.getAdapter().getView(1, null, lv);
        // The row shows the title in 《》 with a trailing space.
        assertEquals("《望天门山》 ", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void menuOpensFavouritesAndMoreAppsAndBackAsksBeforeExit() {
        shadowOf(activity).clickMenuItem(R.id.action_favorite);
        assertEquals(FavoriteActivity.class.getName(), nextStarted().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.action_more);
        assertEquals(MoreActivity.class.getName(), nextStarted().getComponent().getClassName());

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The back key is consumed and opens an exit dialog instead of leaving straight away.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button only closes the dialog, and the activity keeps running.
        Screens.click(exit.getButton(AlertDialog.BUTTON_NEGATIVE));
        assertFalse(exit.isShowing());
        assertFalse(activity.isFinishing());

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // The neutral button opens this app's store page without finishing.
        Screens.click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL));
        assertEquals("market://details?id=org.vv.classify", nextStarted().getDataString());
        assertFalse(activity.isFinishing());

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // Only the positive button finishes the activity.
        Screens.click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void navigationOpensTheAboutScreenWithItsTwoTexts() {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The navigation button is found by type among the toolbar's children and clicked.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        Intent intent = nextStarted();
        assertEquals(InfoMenuActivity.class.getName(), intent.getComponent().getClassName());

        InfoMenuActivity info = Robolectric.buildActivity(InfoMenuActivity.class, intent).setup().get();
        String about = ((TextView) info.findViewById(R.id.tv_info)).getText().toString();
        assertTrue(about.startsWith("古诗词分类阅读"));
        assertTrue(about.endsWith("1.88"));

        info.findViewById(R.id.btn_agree).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof BottomSheetDialog);
        // The agreement sheet shows the raw agreement resource word for word. The privacy text
        // must start with its heading and contain no literal <p>.
        assertEquals(new ContentUtils().readTextFile(info, R.raw.agreement),
                ((TextView) sheet.findViewById(R.id.tv)).getText().toString());
        info.findViewById(R.id.btn_safe).performClick();
        String privacy = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv)).getText().toString();
        assertTrue(privacy.startsWith("隐私政策"));
        assertFalse(privacy.contains("<p>"));
    }

    @Test
    public void bannerSlotHoldsTheNoAdBanner() {
        // ad_layout sits inside the included ll_ad layout, so it is looked up through that parent.
        // It must hold exactly one banner view.
        ViewGroup slot = activity.findViewById(R.id.ll_ad).findViewById(R.id.ad_layout);
        assertEquals(1, slot.getChildCount());
        assertTrue(slot.getChildAt(0) instanceof UnifiedBannerView);
    }

    @Test
    public void moreAppsBadgesInstalledAppsAndOpensThemOrTheirStorePage() throws Exception {
        PackageInfo tang300 = new PackageInfo();
        tang300.packageName = "org.vv.tang300";
        // Marks org.vv.tang300 as installed, so its cell should get the installed badge.
        shadowOf(activity.getPackageManager()).installPackage(tang300);
        shadowOf(activity).clickMenuItem(R.id.action_more);
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class, nextStarted()).create().start().resume().get();
        GridView grid = more.findViewById(R.id.gv_more);
        // The short sleep lets the app list begin loading. At that moment the grid's count must
        // equal the adapter's, which holds only if the list is changed on the UI thread.
        Thread.sleep(300);
        assertEquals("the grid's list changes on the UI thread only", grid.getCount(), grid.getAdapter().getCount());
        // Eight apps are listed once loading finishes.
        Screens.waitFor(() -> grid.getAdapter().getCount() == 8);
        // Positions 0 and 3 carry the installed badge and position 1 does not.
        assertTrue(badgeOf(grid, 0).contains("ic_install"));
        assertTrue(badgeOf(grid, 3).contains("ic_install"));
        assertTrue(badgeOf(grid, 1).contains("ic_noinstall"));

        // Clicking an installed app launches its WelcomeActivity. Clicking one that is not
        // installed opens its store page and leaves the screen open. Position 3 instead finishes
        // the screen.
        grid.performItemClick(null, 0, 0);
        Intent launch = shadowOf(more).getNextStartedActivity();
        assertEquals("org.vv.tang300.WelcomeActivity", launch.getComponent().getClassName());
        grid.performItemClick(null, 1, 1);
        assertEquals("market://details?id=org.vv.song300", shadowOf(more).getNextStartedActivity().getDataString());
        assertFalse(more.isFinishing());
        grid.performItemClick(null, 3, 3);
        assertTrue(more.isFinishing());
    }

    /** What was drawn onto the icon of a cell, the badge included. */
    private static String badgeOf(GridView grid, int position) {
        // Builds a fresh cell for the position rather than reading one that is laid out. The icon
        // is the cell's first child, and its bitmap's description records what was drawn onto it.
        ViewGroup cell = (ViewGroup) grid.getAdapter().getView(position, null, grid);
        Bitmap icon = ((BitmapDrawable) ((ImageView) cell.getChildAt(0)).getDrawable()).getBitmap();
        return shadowOf(icon).getDescription();
    }
}

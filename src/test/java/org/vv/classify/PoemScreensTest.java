/*
 * Robolectric tests that drive the poem screens: a category list built from an XML file, the
 * search-result list, the favourites list and the single-poem screen. The static helpers start
 * each activity from an Intent carrying the extras these tests pass. rows then polls through
 * Screens.waitFor until the list adapter holds an expected row count, because the lists fill from
 * worker threads. title reads a row's title by building that row's view from the adapter.
 * RecordingTest reuses category, poem and rows, so those three stay static and package-visible.
 * Launches are checked through the Intent the screen asked to start, which opened unpacks, not
 * through a running ContentActivity.
 */
package org.vv.classify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.vv.business.DataLoader;
import org.vv.vo.Poem;

@RunWith(RobolectricTestRunner.class)
public class PoemScreensTest {
    /**
     * Captured once when the class loads, so restoreLocale can undo the zh-TW switch in the last
     * test before any other test runs in the same JVM.
     */
    private static final Locale DEFAULT = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(DEFAULT);
    }

    /**
     * setup() runs create, start and resume, so the list load has already been started when this
     * returns; callers still go through rows to wait for its result.
     */
    static CatelogActivity category(String fileName, String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CatelogActivity.class)
                .putExtra("fileName", fileName).putExtra("name", name);
        return Robolectric.buildActivity(CatelogActivity.class, intent).setup().get();
    }

    /**
     * The Poem goes in under the "poem" key, the same key opened reads back, so a poem taken from
     * a started Intent can be fed straight in, as the zh-TW test does.
     */
    static ContentActivity poem(Poem poem) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContentActivity.class).putExtra("poem", poem);
        return Robolectric.buildActivity(ContentActivity.class, intent).setup().get();
    }

    /**
     * Waits for an exact count rather than a non-empty list. After the author filter, a wait for 2
     * keeps polling while the old 4 rows are still shown, and throws once waitFor's 10-second
     * limit passes.
     */
    static ListView rows(AppCompatActivity activity, int count) {
        ListView lv = activity.findViewById(R.id.lv_catelog);
        Screens.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == count);
        return lv;
    }

    /**
     * Asks the adapter for a fresh row view instead of reading laid-out children, so any position
     * can be checked; the expected titles include the book-title marks and a trailing space.
     */
    static String title(ListView lv, int position) {
        View row = lv.getAdapter().getView(position, null, lv);
        return ((TextView) row.findViewById(R.id.tv_title)).getText().toString();
    }

    /**
     * getNextStartedActivity also removes that Intent from the shadow's queue, so each call sees
     * only a launch made after the previous one.
     */
    private static Poem opened(AppCompatActivity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(ContentActivity.class.getName(), intent.getComponent().getClassName());
        return (Poem) intent.getSerializableExtra("poem");
    }

    /**
     * Converts the pixel size back to sp by dividing by the size of 1 sp on this display; e.g.
     * with a scaled density of 2, a 36 px title reads as 18 sp.
     */
    private static float sp(TextView tv) {
        return tv.getTextSize() / TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1,
                tv.getResources().getDisplayMetrics());
    }

    @Test
    public void categoryListsItsPoemsFiltersByAuthorAndOpensAPoem() {
        CatelogActivity activity = category("shanshui.xml", "山水");
        assertEquals("山水", ((TextView) activity.findViewById(R.id.tv_app_title)).getText().toString());
        // Only the id range bg2 to bg8 is asserted, because the screen picks its background among
        // several drawables rather than a fixed one.
        int bg = shadowOf(activity.findViewById(R.id.ll_parent).getBackground()).getCreatedFromResId();
        assertTrue(bg >= R.drawable.bg2 && bg <= R.drawable.bg8);
        ListView lv = rows(activity, 4);
        assertEquals("《望庐山瀑布》 ", title(lv, 0));

        activity.findViewById(R.id.btn_author).performClick();
        ListView authors = ShadowDialog.getLatestDialog().findViewById(R.id.lv);
        View first = authors.getAdapter().getView(0, null, authors);
        assertEquals("李白", ((TextView) first.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("(2)", ((TextView) first.findViewById(R.id.tv_count)).getText().toString());
        // Clicking the author row filters the main list to that author's poems, so the next wait
        // expects the 2 rows the dialog's count promised.
        authors.performItemClick(first, 0, 0);
        lv = rows(activity, 2);
        assertEquals("《望天门山》 ", title(lv, 1));

        // The all button drops the author filter and the full 4 rows return; clicking position 2
        // then opens the third poem.
        activity.findViewById(R.id.btn_all).performClick();
        lv = rows(activity, 4);
        lv.performItemClick(null, 2, 2);
        assertEquals("江雪", opened(activity).getTitle());

        // Back is handled in onKeyDown itself: it returns true and the activity is already
        // finishing when the call returns.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(activity.isFinishing());
    }

    /**
     * Chooses the search mode by radio id, with radio0 matching titles and radio1 matching poem
     * text as the test below shows. It then types the word and presses the dialog's own search
     * button, which must close the dialog.
     */
    private static void search(CatelogActivity activity, int radio, String word) {
        activity.findViewById(R.id.btn_search).performClick();
        // The dialog's button shares the id btn_search with the screen's button, so it is looked
        // up in the dialog, not the activity.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RadioGroup) dialog.findViewById(R.id.radioGroup1)).check(radio);
        ((EditText) dialog.findViewById(R.id.et_word)).setText(word);
        dialog.findViewById(R.id.btn_search).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void categorySearchByTitleOrContentAndAnEmptyWordOnlyCloses() {
        CatelogActivity activity = category("shanshui.xml", "山水");
        rows(activity, 4);
        search(activity, R.id.radio0, "望");
        assertEquals("《望天门山》 ", title(rows(activity, 2), 1));
        // The content search runs over the whole category again, not over the 2 title hits: 江雪 was
        // not among those rows, yet it is the single match.
        search(activity, R.id.radio1, "孤舟");
        assertEquals("《江雪》 ", title(rows(activity, 1), 0));
        // An empty word only closes the dialog, so the list keeps the single row from the last
        // search.
        search(activity, R.id.radio0, "");
        assertEquals("《江雪》 ", title(rows(activity, 1), 0));
    }

    @Test
    public void searchResultRowOpensTheWholePoem() {
        // The auth extra asks for a search by author; for this author the third result row is the
        // first poem of songbie.xml.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CatelogActivity2.class).putExtra("auth", "王维");
        CatelogActivity2 activity = Robolectric.buildActivity(CatelogActivity2.class, intent).setup().get();
        rows(activity, 3).performItemClick(null, 2, 2);
        // Equality with a freshly loaded Poem shows the row hands on the whole poem rather than a
        // cut-down search hit.
        assertEquals(new DataLoader().getList("songbie.xml").get(0), opened(activity));
    }

    @Test
    public void poemShowsTitleAuthorAndHtmlBodyAndKeepsTheFontSizeWithinItsClamps() {
        Poem jingyesi = new DataLoader().getList("sixiang.xml").get(0);
        ContentActivity activity = poem(jingyesi);
        TextView title = activity.findViewById(R.id.tv_title);
        TextView author = activity.findViewById(R.id.tv_author);
        TextView desc = activity.findViewById(R.id.tv_desc);
        assertEquals("静夜思", title.getText().toString());
        assertEquals("作者：李白", author.getText().toString());
        assertEquals("床前明月光，疑是地上霜。\n举头望明月，低头思故乡。", desc.getText().toString());
        // The default title is 18 sp. Each big or small click moves the title by 0.5 sp, and the
        // body stays 2 sp below it, e.g. 18.5 against 16.5 after one click.
        assertEquals(18f, sp(title), 0.01f);

        activity.findViewById(R.id.iv_font_big).performClick();
        assertEquals(18.5f, sp(title), 0.01f);
        assertEquals(16.5f, sp(desc), 0.01f);
        // Twenty more clicks would reach 28.5 sp, so a title of 24 shows the upper clamp: 24 for
        // the title and 22 for author and body.
        for (int i = 0; i < 20; i++) {
            activity.findViewById(R.id.iv_font_big).performClick();
        }
        assertEquals(24f, sp(title), 0.01f);
        assertEquals(22f, sp(author), 0.01f);
        assertEquals(22f, sp(desc), 0.01f);
        // Thirty small clicks from 24 would go down to 9, so 16 for the title and 14 for the
        // author are the lower clamps.
        for (int i = 0; i < 30; i++) {
            activity.findViewById(R.id.iv_font_small).performClick();
        }
        assertEquals(16f, sp(title), 0.01f);
        assertEquals(14f, sp(author), 0.01f);
        // One step up from the floor gives a 16.5 sp title. It is stored as title_size in the
        // config preferences, and a newly opened screen reads it back with the body at 14.5.
        activity.findViewById(R.id.iv_font_big).performClick();

        SharedPreferences config = activity.getSharedPreferences("config", 0);
        assertEquals(16.5f, config.getFloat("title_size", 0), 0.01f);
        assertEquals(14.5f, sp((TextView) poem(jingyesi).findViewById(R.id.tv_desc)), 0.01f);
    }

    @Test
    public void starAddsAndRemovesTheFavouriteAndFollowsTheFile() {
        Poem jiangxue = new DataLoader().getList("shanshui.xml").get(2);
        ContentActivity activity = poem(jiangxue);
        // Favourites live in favorite.xml in the files directory, and isExist checks that file
        // directly, so the star's state is tested against storage, not just its icon.
        File file = new File(activity.getFilesDir(), "favorite.xml");
        ImageView star = activity.findViewById(R.id.iv_favorite);
        assertEquals(R.drawable.ic_menu_star, shadowOf(star.getDrawable()).getCreatedFromResId());

        star.performClick();
        assertTrue(new DataLoader().isExist(file, jiangxue));
        assertEquals(R.drawable.ic_menu_star_on, shadowOf(star.getDrawable()).getCreatedFromResId());
        // A second screen for the same poem shows the lit star, so the star's state is read from
        // the favourites file when a screen opens.
        ImageView reopened = poem(jiangxue).findViewById(R.id.iv_favorite);
        assertEquals(R.drawable.ic_menu_star_on, shadowOf(reopened.getDrawable()).getCreatedFromResId());

        // A second click toggles the favourite off, removing the entry and restoring the unlit
        // icon.
        star.performClick();
        assertFalse(new DataLoader().isExist(file, jiangxue));
        assertEquals(R.drawable.ic_menu_star, shadowOf(star.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void favouritesListFiltersByAuthorShowsAllAgainAndOpensAPoem() throws Exception {
        DataLoader loader = new DataLoader();
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "favorite.xml");
        // Three favourites from two authors, as the author list of 2 names confirms.
        loader.addFavorite(file, loader.getList("sixiang.xml").get(0));
        loader.addFavorite(file, loader.getList("sixiang.xml").get(1));
        loader.addFavorite(file, loader.getList("songbie.xml").get(0));
        FavoriteActivity activity = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        rows(activity, 3);

        activity.findViewById(R.id.btn_author).performClick();
        // The author filter here is a plain AlertDialog list of names, unlike the category
        // screen's own dialog with counts, so it is clicked through its shadow.
        AlertDialog authors = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(2, authors.getListView().getCount());
        assertEquals("王维", authors.getListView().getItemAtPosition(1));
        shadowOf(authors).clickOnItem(1);
        ListView lv = rows(activity, 2);
        assertEquals("《送元二使安西》 ", title(lv, 1));
        // Position 1 of the filtered list opens the songbie poem, so item clicks resolve against
        // the filtered rows, not the full list.
        lv.performItemClick(null, 1, 1);
        assertEquals(loader.getList("songbie.xml").get(0), opened(activity));

        activity.findViewById(R.id.btn_all).performClick();
        // The sleep gives any background reload time to run. The ListView's count is the one it
        // last received through a change notification, so it would differ from the adapter's count
        // if a worker thread had changed the data directly.
        Thread.sleep(300);
        assertEquals("the list changes on the UI thread only", lv.getCount(), lv.getAdapter().getCount());
        rows(activity, 3);
    }

    @Test
    public void underZhTwListsAndPoemsShowTraditionalCharacters() {
        // With the default locale set to zh-TW the screens show traditional characters, so the
        // first category row's title comes out in traditional form.
        Locale.setDefault(Locale.TAIWAN);
        assertEquals("《靜夜思》 ", title(rows(category("sixiang.xml", "思鄉"), 3), 0));

        // The title extra asks for a title search; a traditional-form query still finds exactly
        // one poem.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CatelogActivity2.class).putExtra("title", "鄉");
        CatelogActivity2 found = Robolectric.buildActivity(CatelogActivity2.class, intent).setup().get();
        rows(found, 1).performItemClick(null, 0, 0);
        // The poem picked from the search result is opened in ContentActivity, whose author line
        // and body also come out in traditional characters.
        ContentActivity poem = poem(opened(found));
        assertEquals("作者：賀知章", ((TextView) poem.findViewById(R.id.tv_author)).getText().toString());
        assertTrue(((TextView) poem.findViewById(R.id.tv_desc)).getText().toString().contains("兒童相見不相識"));
    }
}

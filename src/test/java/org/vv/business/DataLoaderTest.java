/*
 * Checks DataLoader against the bundled data. It covers the categories read from the encrypted
 * catalogue, whole poem files, searches by title, body text and author, author counts, and a
 * favourites file kept in a temporary folder. It also checks the zh-TW handling, where queries are
 * typed in traditional characters and results come back traditional. One test covers
 * AmrMergeTools. Every expected list is built from the titles and authors of the shipped files, so
 * editing those files changes what these tests expect.
 */
package org.vv.business;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.vv.vo.Catelog;
import org.vv.vo.Index;
import org.vv.vo.Poem;

/** DataLoader on the shipped data in src/main/resources/org/vv/data. */
public class DataLoaderTest {
    /**
     * The locale is read once when the class loads, so restoreLocale can undo the Taiwan locale
     * that one test sets. Without that reset, later tests would get traditional output.
     */
    private static final Locale DEFAULT = Locale.getDefault();
    private final DataLoader loader = new DataLoader();

    /**
     * Gives each test a fresh folder, so every favourites test starts with no favorite.xml.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void restoreLocale() {
        Locale.setDefault(DEFAULT);
    }

    private static List<String> titles(List<? extends Poem> poems) {
        List<String> titles = new ArrayList<>();
        for (Poem p : poems) {
            titles.add(p.getTitle());
        }
        return titles;
    }

    /**
     * Joins each key with its count, e.g. author 李白 with 4 poems gives "李白4". This lets a whole
     * ordered list be checked in one assertion.
     */
    private static List<String> keys(List<Map.Entry<String, Integer>> entries) {
        List<String> keys = new ArrayList<>();
        for (Map.Entry<String, Integer> e : entries) {
            keys.add(e.getKey() + e.getValue());
        }
        return keys;
    }

    @Test
    public void categoriesFromTheEncryptedCatelog() {
        List<Catelog> catelogs = loader.getCatelogs();
        assertEquals(3, catelogs.size());
        assertEquals("山水", catelogs.get(0).getName());
        assertEquals("shanshui.png", catelogs.get(0).getImg());
        assertEquals("shanshui.xml", catelogs.get(0).getFile());
    }

    @Test
    public void wholePoemFileInOrder() {
        List<Poem> poems = loader.getList("sixiang.xml");
        assertEquals(Arrays.asList("静夜思", "九月九日忆山东兄弟", "回乡偶书"), titles(poems));
        assertEquals("李白", poems.get(0).getAuthor());
        assertEquals("床前明月光，疑是地上霜。<br/>举头望明月，低头思故乡。", poems.get(0).getDesc());
    }

    @Test
    public void searchFiltersByTitleOrContentAndAnyOtherMethodKeepsAll() {
        // With SEARCH_TITLE, the character 望 matches both 李白 titles. The word 孤舟 is found only in
        // body text. A method value of 0 matches neither constant and returns all four poems of
        // shanshui.xml unfiltered.
        assertEquals(Arrays.asList("望庐山瀑布", "望天门山"), titles(loader.search("shanshui.xml", "望", DataLoader.SEARCH_TITLE)));
        assertEquals(Arrays.asList("江雪"), titles(loader.search("shanshui.xml", "孤舟", DataLoader.SEARCH_DESC)));
        assertTrue(loader.search("shanshui.xml", "孤舟", DataLoader.SEARCH_TITLE).isEmpty());
        assertEquals(4, loader.search("shanshui.xml", "孤舟", 0).size());
    }

    @Test
    public void authorsOfTheBookWithCountsLargestFirst() {
        List<String> authors = keys(loader.getAuthors());
        // Counts cover every file and are sorted largest first. Only the first two places are
        // pinned, plus the total of five authors.
        assertEquals(Arrays.asList("李白4", "王维3"), authors.subList(0, 2));
        assertEquals(5, authors.size());
    }

    @Test
    public void authorsOfOneFile() {
        assertEquals(Arrays.asList("李白", "王维", "柳宗元"), loader.getAuthors("shanshui.xml"));
        // The plain list holds each author of the file once, while getAuthorsFromFile pairs each
        // author with a count, here 李白 with 2.
        assertEquals("李白2", keys(loader.getAuthorsFromFile("shanshui.xml")).get(0));
    }

    @Test
    public void poemsOfOneAuthorInAFileMatchTheWholeName() {
        assertEquals(Arrays.asList("望庐山瀑布", "望天门山"), titles(loader.getListByAuth("李白", "shanshui.xml")));
        // Authors are matched by whole name, so 李 on its own finds nothing.
        assertTrue(loader.getListByAuth("李", "shanshui.xml").isEmpty());
    }

    @Test
    public void indexSearchByAuthorAndByTitle() {
        List<Index> byAuthor = loader.searchListByAuthor("王维");
        assertEquals(Arrays.asList("鹿柴", "九月九日忆山东兄弟", "送元二使安西"), titles(byAuthor));
        assertEquals("songbie.xml", byAuthor.get(2).getFile());
        List<Index> byTitle = loader.searchListByTitle("乡");
        assertEquals(Arrays.asList("回乡偶书"), titles(byTitle));
        assertEquals("贺知章", byTitle.get(0).getAuth());
    }

    @Test
    public void poemOfAnIndexEntryNeedsTitleAndAuthorExactly() {
        // getPoem reads the file named in the entry. With the right file but the wrong author it
        // returns null, so title and author must both match.
        Poem poem = loader.getPoem(loader.searchListByTitle("赠汪伦").get(0));
        assertEquals(new Poem("赠汪伦", "李白", "李白乘舟将欲行，忽闻岸上踏歌声。<br/>桃花潭水深千尺，不及汪伦送我情。"), poem);
        assertNull(loader.getPoem(new Index("赠汪伦", "王维", "songbie.xml")));
    }

    @Test
    public void favouritesRoundTrip() throws Exception {
        // The file does not exist yet. Every read below must treat a missing file as empty rather
        // than fail.
        File file = new File(tmp.getRoot(), "favorite.xml");
        Poem jingyesi = loader.getList("sixiang.xml").get(0);
        Poem songyuaner = loader.getList("songbie.xml").get(0);
        assertFalse(loader.isExist(file, jingyesi));
        assertTrue(loader.getListFromFavorite(file).isEmpty());
        assertTrue(loader.getAuthorsFromFavorite(file).isEmpty());
        assertTrue(loader.getListByAuthFromFavorite("李白", file).isEmpty());

        loader.addFavorite(file, jingyesi);
        loader.addFavorite(file, songyuaner);
        assertTrue(loader.isExist(file, jingyesi));
        // Favourites come back in the order they were added. They are compared with Poem.equals,
        // so title, author and body must all survive the write and read.
        assertEquals(Arrays.asList(jingyesi, songyuaner), loader.getListFromFavorite(file));
        assertEquals(Arrays.asList("李白", "王维"), loader.getAuthorsFromFavorite(file));
        assertEquals(Arrays.asList(songyuaner), loader.getListByAuthFromFavorite("王维", file));

        loader.removeFavorite(file, jingyesi);
        assertFalse(loader.isExist(file, jingyesi));
        assertEquals(Arrays.asList(songyuaner), loader.getListFromFavorite(file));
        // The body is stored in a CDATA section, so the <br/> markup in the poem text passes
        // through the XML unescaped.
        assertTrue(new String(Files.readAllBytes(file.toPath()), "UTF-8").contains("<![CDATA[渭城朝雨浥轻尘"));
    }

    @Test
    public void underZhTwQueriesAreTypedTraditionalAndResultsShownTraditional() throws Exception {
        // Sets the default locale that ChineseCode.isTW reads. restoreLocale puts the old one back
        // afterwards.
        Locale.setDefault(Locale.TAIWAN);
        assertEquals("思鄉", loader.getCatelogs().get(1).getName());
        // The query is typed in traditional characters and converted before matching. Titles,
        // authors and bodies all come back in traditional characters.
        List<Index> found = loader.searchListByTitle("回鄉");
        assertEquals("回鄉偶書", found.get(0).getTitle());
        assertEquals("賀知章", found.get(0).getAuth());
        assertTrue(loader.getPoem(found.get(0)).getDesc().contains("兒童相見不相識"));
        assertEquals(Arrays.asList("鹿柴", "九月九日憶山東兄弟", "送元二使安西"), titles(loader.searchListByAuthor("王維")));
        // Conversion does not change counts: 王維 is still second, with 3 poems.
        assertEquals("王維3", keys(loader.getAuthors()).get(1));
        assertEquals(Arrays.asList("靜夜思"), titles(loader.search("sixiang.xml", "明月", DataLoader.SEARCH_DESC)));
        assertEquals(Arrays.asList("鹿柴"), titles(loader.getListByAuth("王維", "shanshui.xml")));
        assertEquals("王維", loader.getListByAuth("王維", "shanshui.xml").get(0).getAuthor());

        File file = new File(tmp.getRoot(), "favorite.xml");
        // The poem is added as shown, in traditional form. isExist and both author lookups still
        // find it under the traditional name 王維.
        Poem shown = loader.getList("songbie.xml").get(0);
        loader.addFavorite(file, shown);
        assertTrue(loader.isExist(file, shown));
        assertEquals(Arrays.asList("王維"), loader.getAuthorsFromFavorite(file));
        assertEquals(Arrays.asList(shown), loader.getListByAuthFromFavorite("王維", file));
    }

    @Test
    public void mergeAppendsTheSecondRecordingsFramesWithoutItsHeader() throws Exception {
        File first = tmp.newFile("a.amr");
        File second = tmp.newFile("b.amr");
        // Each fake recording is the six-byte header followed by a few frame bytes. The merged
        // file must be the first file followed by 345 only.
        Files.write(first.toPath(), "#!AMR\n12".getBytes("US-ASCII"));
        Files.write(second.toPath(), "#!AMR\n345".getBytes("US-ASCII"));
        new AmrMergeTools().merge(first, second);
        assertArrayEquals("#!AMR\n12345".getBytes("US-ASCII"), Files.readAllBytes(first.toPath()));
    }
}

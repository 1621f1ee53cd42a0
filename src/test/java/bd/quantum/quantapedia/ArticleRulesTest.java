/*
 * Tests the storage and model rules behind the article screen against the app's real databases
 * under Robolectric. It checks that UserData seeds two collections only once and maps articles
 * into them. It checks how Quantapedia formats dates, categories, description hints and cover
 * names. It checks that DataManager orders history by last read and stores the FAV flag.
 */
package bd.quantum.quantapedia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import bd.quantum.quantapedia.core.DataManager;
import bd.quantum.quantapedia.core.Quantapedia;
import bd.quantum.quantapedia.core.UserData;

/** The rules the article screen's features rest on: collections, the article model, history and FAV. */
public class ArticleRulesTest extends AppTestBase {

    @Test
    public void userDataSeedsOnceAndMapsArticles() {
        UserData data = new UserData(RuntimeEnvironment.getApplication());
        data.initialize();
        // A second initialize must not add a second pair of seed collections.
        data.initialize();
        String[] uids = data.getUidArray();
        assertEquals(2, uids.length);
        assertEquals("Favorite", data.getCollection(uids[0]).getName());
        assertEquals("Inspiring", data.getCollection(uids[1]).getName());

        data.addToMap(uids[0], "1003");
        data.addToMap(uids[0], "1004");
        // 1004 sits in both collections, so the single removal below must clear it from each.
        data.addToMap(uids[1], "1004");
        assertEquals(2, data.getNewsIdArray(uids[0]).length);
        assertEquals("1004", data.getFirstNewsId(uids[1]));
        // 1003 is mapped only to the first collection, so its collection id is that one.
        assertEquals(uids[0], data.getCollectionId("1003"));
        assertTrue(data.isExists("1004"));
        assertFalse(data.isExists("1005"));

        data.removeFromMap("1004");
        assertFalse(data.isExists("1004"));
        assertArrayEquals(new String[]{"1003"}, data.getNewsIdArray(uids[0]));
        // With its only article gone, the second collection has no first id: the result is null,
        // not an empty string.
        assertNull(data.getFirstNewsId(uids[1]));
        assertEquals(0, data.getNewsIdArray(uids[1]).length);
    }

    @Test
    public void quantapediaDateCategoryHintAndCover() {
        Quantapedia q = new Quantapedia();
        q.humanReadableDate = "2026-11-05 09:10:00";
        // The stored date-time form parses: true keeps the year and false drops it. Text already
        // in display form gives an empty string.
        assertEquals("5 Nov 2026", q.getDate(true));
        assertEquals("5 Nov", q.getDate(false));
        q.humanReadableDate = "5 Nov 2026";
        assertEquals("", q.getDate(true));

        q.category = "life style";
        // The first letter is capitalized and the rest is kept, so "life style" becomes "Life
        // style". Null, empty and the text "null" all count as no category.
        assertEquals("Life style", q.getCategoryName());
        for (String none : new String[]{null, "", "null"}) {
            q.category = none;
            assertEquals("Uncategorized", q.getCategoryName());
        }

        q.content = "<p>one two three four five six seven eight nine ten eleven twelve thirteen fourteen fifteen sixteen</p>";
        // Tags are stripped, and the hint keeps the first fifteen words plus " ...". The
        // sixteen-word text loses "sixteen", and the two-word text keeps both words before the
        // same suffix.
        assertEquals("one two three four five six seven eight nine ten eleven twelve thirteen fourteen fifteen ...",
                q.getDescriptionHint());
        Quantapedia shortOne = new Quantapedia();
        shortOne.content = "<p>Short <b>text</b></p>";
        assertEquals("Short text ...", shortOne.getDescriptionHint());

        q.coverImageName = "[\"cover3.png\",\"cover4.png\"]";
        // A JSON array of names gives its first entry, and no name gives the default file. A plain
        // name that is not an array gives an empty string.
        assertEquals("cover3.png", q.getCoverImageFileName());
        q.coverImageName = null;
        assertEquals("article_400.jpg", q.getCoverImageFileName());
        q.coverImageName = "cover3.png";
        assertEquals("", q.getCoverImageFileName());
    }

    @Test
    public void historyNewestReadFirstAndFavourites() {
        DataManager dataManager = new DataManager(RuntimeEnvironment.getApplication());
        List<Quantapedia> articles = new ArrayList<>();
        for (String uid : new String[]{"1001", "1002", "1003"}) {
            Quantapedia q = new Quantapedia();
            q.uid = uid;
            articles.add(q);
        }
        dataManager.addAll(articles);

        read(dataManager, articles.get(1));
        read(dataManager, articles.get(0));
        // Reading 1002 and then 1001 lists 1001 first. 1003 was never read, so it is absent.
        assertEquals(Arrays.asList("1001", "1002"), Arrays.asList(dataManager.getHistory()));
        read(dataManager, articles.get(1));
        // Reading 1002 again moves it to the front, and it still appears only once.
        assertEquals(Arrays.asList("1002", "1001"), Arrays.asList(dataManager.getHistory()));

        Quantapedia fav = articles.get(2);
        fav.fav = true;
        dataManager.setFav(fav);
        // The flag is stored, not just set on the object: the article read back from the database
        // has fav set, and clearing it empties the list.
        assertArrayEquals(new String[]{"1003"}, dataManager.getFavoriteList());
        assertTrue(dataManager.getArticle("1003").fav);
        fav.fav = false;
        dataManager.setFav(fav);
        assertEquals(0, dataManager.getFavoriteList().length);
    }

    /** Marks the article read once the clock has passed the second of the last read. */
    private static void read(DataManager dataManager, Quantapedia q) {
        // Waiting for the next whole second gives each read a later second than the one before, so
        // the history order never rests on a tie.
        final long second = Calendar.getInstance().getTimeInMillis() / 1000;
        waitFor(() -> Calendar.getInstance().getTimeInMillis() / 1000 > second);
        dataManager.update_last_seen(q);
    }
}

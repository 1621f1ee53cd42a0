package bd.quantum.quantapedia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import bd.quantum.quantapedia.activities.HomepageActivity;
import bd.quantum.quantapedia.composites.CompositeObjectHolder;
import bd.quantum.quantapedia.composites.CompositeObjectType;
import bd.quantum.quantapedia.core.DataManager;
import bd.quantum.quantapedia.core.Quantapedia;
import bd.quantum.quantapedia.core.TagType;
import bd.quantum.quantapedia.scripts.HomeDev;
import bd.quantum.quantapedia.scripts.JSONConverter;
import bd.quantum.quantapedia.scripts.JsonParser;
import bd.quantum.quantapedia.scripts.WebGateway;

/**
 * Each test starts from data served by StandIn, or from data it inserts directly through
 * DataManager.
 */
public class StartTest extends AppTestBase {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void startDownloadsAndShowsTheHomeList() {
        HomepageActivity activity = startHome();
        List<String> words = new ArrayList<>();
        texts(activity.findViewById(R.id.homepage_linearLayout_list), words);
        // The home list's section labels sit among the article titles.
        assertTrue(words.containsAll(Arrays.asList("All Articles", "Sports", "Favorite", "Search")));
        // the 20 newest: 1024 down to 1005; 1004 is the 21st
        assertTrue(words.contains("New Textbooks Reach Rural Schools"));
        assertTrue(words.contains("A Quantum Sensor Maps Hidden Caves"));
        // Only the 20 newest articles appear on the home list.
        assertFalse(words.contains("Home Side Wins Opening Test"));
        // The list always ends with these two entries.
        assertEquals(Arrays.asList("Browse All", "About Us"), words.subList(words.size() - 2, words.size()));
        // All 24 downloaded articles are stored, even though only 20 are shown.
        assertEquals(24, new DataManager(context).getAllArticles().length);
    }

    @Test
    public void failedDownloadLeavesTheMessage() {
        // Points the app at an address where the download fails, as the assertions below expect.
        StandIn.pointAt("http://127.0.0.1:1");
        HomepageActivity activity = Robolectric.buildActivity(HomepageActivity.class).setup().get();
        final TextView progress = activity.findViewById(R.id.homepage_textView_progress);
        // On failure the progress text shows the out-of-date message instead of being removed.
        waitFor(() -> progress.getText().toString().startsWith("Your database is out of date"));
        assertEquals(View.VISIBLE, progress.getVisibility());
        // Only the progress view stays in the list.
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.homepage_linearLayout_list)).getChildCount());
    }

    @Test
    public void jsonBecomesStoredRowsOnce() throws Exception {
        // Template fields: id, title and day of the month; the image field is a JSON array encoded
        // as a string.
        String item = "{\"nod_node_id\":\"%s\",\"nod_title\":\"%s\",\"nod_description\":\"<p>d</p>\",\"nod_image\":\"[\\\"a.png\\\"]\","
                + "\"nod_published_date\":\"2026-10-0%s 10:00:00\",\"nod_category\":\"sports\",\"nod_tags\":\"sports\"}";
        // The second result has the literal title null, and the featured list repeats the first
        // item.
        JsonParser parser = new JsonParser("{\"results\":[" + String.format(item, "1", "One", "1") + ","
                + String.format(item, "2", "null", "2") + "],\"featured\":[" + String.format(item, "1", "One", "1") + "]}");
        assertEquals(1, parser.getFeaturedObjects().size());
        // A missing popular key yields an empty list, not null.
        assertTrue(parser.getPopularObjects().isEmpty());
        // Input that is not JSON gives no results instead of throwing.
        assertTrue(new JsonParser("not json").getResultObjects().isEmpty());
        // An object with only an id converts to null.
        assertNull(new JSONConverter().getPedia(new JSONObject("{\"nod_node_id\":\"9\"}")));

        DataManager dataManager = new DataManager(context);
        List<Quantapedia> first = new ArrayList<>();
        for (JSONObject o : parser.getResultObjects()) first.add(new JSONConverter().getPedia(o));
        // The cover field keeps the raw array text as it came in.
        assertEquals("[\"a.png\"]", first.get(0).coverImageName);
        dataManager.addAll(first);
        // Of the two converted results, only uid 1 ends up stored.
        assertArrayEquals(new String[]{"1"}, dataManager.getAllArticles());

        Quantapedia third = new JSONConverter().getPedia(new JSONObject(String.format(item, "3", "Three", "3")));
        dataManager.addAll(Arrays.asList(first.get(0), third));
        // Adding uid 1 again does not duplicate it, and rows come back newest first: day 3 before
        // day 1.
        assertArrayEquals(new String[]{"3", "1"}, dataManager.getAllArticles());
        // search_from_db finds the stored title.
        assertEquals(1, dataManager.search_from_db("One").length);
    }

    @Test
    public void secondStartAsksOnlyForNewerArticlesAndRetags() {
        WebGateway gateway = new WebGateway(context);
        // The first retrieval fills the database and sets the featured, popular and sticky tags.
        assertTrue(gateway.retrieveContents());
        gateway.updateDB();
        DataManager dataManager = new DataManager(context);
        assertEquals(Arrays.asList("1005", "1012", "1019"), sorted(dataManager.getNewsListByTags(TagType.FAETURED)));
        assertEquals(Arrays.asList("1008", "1016"), sorted(dataManager.getNewsListByTags(TagType.POPULAR)));
        assertEquals(Arrays.asList("1003", "1021"), sorted(dataManager.getNewsListByTags(TagType.STICKY)));

        // Deleting uids above 1020 from both tables leaves the store missing the four newest
        // articles.
        for (String table : new String[]{DataManager.TABLE_NAME, DataManager.VIRTUAL_TABLE_NAME})
            dataManager.getWritableDatabase().delete(table, DataManager.COL_UID + " > ?", new String[]{"1020"});
        // Gives 1001 a featured tag the server does not send, to check that the next update
        // replaces it.
        dataManager.tagArticles(Arrays.asList(dataManager.getArticle("1001")), TagType.FAETURED);

        assertTrue(gateway.retrieveContents());
        List<String> newer = new ArrayList<>();
        for (Quantapedia q : gateway.getNewArticles()) newer.add(q.uid);
        // Only articles newer than the stored ones come back, newest first.
        assertEquals(Arrays.asList("1024", "1023", "1022", "1021"), newer);
        gateway.updateDB();
        assertEquals(24, dataManager.getAllArticles().length);
        // The update resets the featured set to the server's, dropping 1001.
        assertEquals(Arrays.asList("1005", "1012", "1019"), sorted(dataManager.getNewsListByTags(TagType.FAETURED)));
    }

    @Test
    public void homeListPairsArticlesAndTakesAtMostTwenty() {
        DataManager dataManager = new DataManager(context);
        // An empty store still gives a top view, a button, a label and a button.
        assertEquals(Arrays.asList(CompositeObjectType.TYPE_TOP_VIEW, CompositeObjectType.TYPE_BUTTON,
                CompositeObjectType.TYPE_LABEL, CompositeObjectType.TYPE_BUTTON), types());
        dataManager.addAll(articles(1, 3));
        // Three articles become one single row followed by one dual row.
        assertEquals(Arrays.asList(CompositeObjectType.TYPE_TOP_VIEW, CompositeObjectType.TYPE_ARTICLE_SINGLE,
                CompositeObjectType.TYPE_ARTICLE_DUAL), types().subList(0, 3));
        dataManager.addAll(articles(4, 25));
        List<CompositeObjectType> types = types();
        // With 25 stored, the 20 taken fill exactly 10 dual rows and leave no single row.
        assertEquals(10, types.stream().filter(t -> t == CompositeObjectType.TYPE_ARTICLE_DUAL).count());
        assertFalse(types.contains(CompositeObjectType.TYPE_ARTICLE_SINGLE));
    }

    private List<CompositeObjectType> types() {
        List<CompositeObjectType> types = new ArrayList<>();
        for (CompositeObjectHolder holder : new HomeDev(context).getObjects()) types.add(holder.getObjectType());
        return types;
    }

    private static List<Quantapedia> articles(int from, int to) {
        List<Quantapedia> list = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            Quantapedia q = new Quantapedia();
            q.uid = String.valueOf(i);
            q.title = "Article " + i;
            // The day is padded to two digits, so date order follows i.
            q.humanReadableDate = String.format("2026-01-%02d 10:00:00", i);
            list.add(q);
        }
        return list;
    }

    private static List<String> sorted(String[] ids) {
        List<String> list = new ArrayList<>(Arrays.asList(ids));
        // A null comparator sorts the ids in natural string order.
        list.sort(null);
        return list;
    }
}

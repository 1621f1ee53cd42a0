package bd.quantum.quantapedia.activities;

import static bd.quantum.quantapedia.filter.FilterListener.KEY_CAT;
import static bd.quantum.quantapedia.filter.FilterListener.KEY_MODE;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import bd.org.qm.gui.AboutQuantumActivity;
import bd.quantum.quantapedia.AppTestBase;
import bd.quantum.quantapedia.R;
import bd.quantum.quantapedia.composites.CompositeEventType;
import bd.quantum.quantapedia.composites.ObjectButton;
import bd.quantum.quantapedia.core.DataManager;
import bd.quantum.quantapedia.core.QuantaPediaCache;
import bd.quantum.quantapedia.core.Quantapedia;
import bd.quantum.quantapedia.filter.NewsFilter;
import bd.quantum.quantapedia.filter.NewsFilterType;

/**
 * Lists (categories, modes, featured, all), search and the about screen, from the home screen.
 * Grid items and search rows are read by binding each position through the adapter (only the items
 * that fit the screen are laid out); one laid-out grid child is tapped as well.
 */
public class ListsSearchAboutTest extends AppTestBase {

    private static final List<String> ALL = new ArrayList<>();

    static {
        for (int id = 1024; id > 1000; id--) ALL.add(String.valueOf(id));
    }

    private static Intent started(Activity from, Class<?> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static ListActivity openList(Activity from) {
        ListActivity list = Robolectric.buildActivity(ListActivity.class, started(from, ListActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    /** Binds each item, checks the title it shows and taps it: the article ids it opens, in order. */
    @SuppressWarnings("unchecked")
    private static List<String> items(ListActivity list) {
        RecyclerView grid = list.findViewById(R.id.activityGridRecycleView);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = grid.getAdapter();
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(grid, 0);
            adapter.bindViewHolder(holder, i);
            holder.itemView.findViewById(R.id.gridItemCardView).performClick();
            String id = started(list, ArticleActivity.class).getStringExtra("SERVER_ID");
            assertEquals(Html.fromHtml(QuantaPediaCache.getInstance(list).get(id).title).toString(),
                    ((TextView) holder.itemView.findViewById(R.id.gridItemTextViewTitle)).getText().toString());
            ids.add(id);
        }
        return ids;
    }

    private static void read(HomepageActivity home, int entry) {
        ViewGroup entries = home.findViewById(R.id.homepage_linearLayout_list);
        entries.getChildAt(entry).findViewById(R.id.article_view_for_list_cardView_main).performClick();
        Robolectric.buildActivity(ArticleActivity.class, started(home, ArticleActivity.class)).setup();
    }

    private static void nextSecond() {
        final long second = Calendar.getInstance().getTimeInMillis() / 1000;
        waitFor(() -> Calendar.getInstance().getTimeInMillis() / 1000 > second);
    }

    private static void collect(DataManager data, String id, boolean fav) {
        Quantapedia article = QuantaPediaCache.getInstance(RuntimeEnvironment.getApplication()).get(id);
        article.fav = fav;
        data.setFav(article);
    }

    private static List<String> sorted(List<String> ids) {
        List<String> copy = new ArrayList<>(ids);
        copy.sort(null);
        return copy;
    }

    private static View withText(View root, String text) {
        List<View> found = new ArrayList<>();
        root.findViewsWithText((ArrayList<View>) (List<?>) found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    @Test
    public void categoryWordsOpenTheirLists() {
        HomepageActivity home = startHome();
        int[] views = {R.id.cat_all_articles, R.id.cat_bangladesh, R.id.cat_international, R.id.cat_financial,
                R.id.cat_sports, R.id.cat_sci_n_tech, R.id.cat_life_style, R.id.cat_others};
        String[] titles = {"All Articles", "Bangladesh", "International", "Financial", "Sports",
                "Science & Technology", "Life Style", "Others"};
        String[][] ids = {ALL.toArray(new String[0]), {"1024", "1016", "1008", "1001"}, {"1017", "1009", "1002"},
                {"1019", "1011", "1003"}, {"1021", "1012", "1004"}, {"1023", "1018", "1010", "1005"},
                {"1020", "1013", "1006"}, {"1022", "1015", "1007"}};
        for (int i = 0; i < views.length; i++) {
            home.findViewById(views[i]).performClick();
            ListActivity list = openList(home);
            assertEquals(titles[i], list.getTitle().toString());
            assertEquals(titles[i], asList(ids[i]), items(list));
            if (i == views.length - 1) {
                RecyclerView grid = list.findViewById(R.id.activityGridRecycleView);
                View child = grid.getChildAt(1);
                child.findViewById(R.id.gridItemCardView).performClick();
                assertEquals(ids[i][grid.getChildAdapterPosition(child)],
                        started(list, ArticleActivity.class).getStringExtra("SERVER_ID"));
            }
        }
    }

    @Test
    public void historyFavouritesAndFeaturedLists() {
        HomepageActivity home = startHome();
        // Bengali digits in the device's dates must not upset the order read.
        Locale.setDefault(Locale.forLanguageTag("bn-BD"));
        read(home, 2);
        nextSecond();
        read(home, 3);
        collect(new DataManager(home), "1016", true);

        home.findViewById(R.id.navigation_history).performClick();
        ListActivity history = openList(home);
        assertEquals("History", history.getTitle().toString());
        assertEquals(asList("1022", "1024"), items(history));
        home.findViewById(R.id.navigation_favorite).performClick();
        ListActivity favourites = openList(home);
        assertEquals("Favorite", favourites.getTitle().toString());
        assertEquals(asList("1016"), items(favourites));

        ObjectButton.getHolder("Featured", CompositeEventType.SHOW_ALL_FEATURED).getView(home)
                .findViewById(R.id.composite_layout_button_textView).performClick();
        ListActivity featured = openList(home);
        assertEquals("Featured", featured.getTitle().toString());
        List<String> ids = items(featured);
        assertEquals(7, ids.size());
        assertEquals("sticky", asList("1003", "1021"), sorted(ids.subList(0, 2)));
        assertEquals("popular", asList("1008", "1016"), sorted(ids.subList(2, 4)));
        assertEquals("featured", asList("1005", "1012", "1019"), sorted(ids.subList(4, 7)));
    }

    @Test
    public void browseAllAndAboutUs() {
        HomepageActivity home = startHome();
        View list = home.findViewById(R.id.homepage_linearLayout_list);
        withText(list, "Browse All").performClick();
        ListActivity all = openList(home);
        assertEquals("All Articles", all.getTitle().toString());
        assertEquals(ALL, items(all));

        withText(list, "About Us").performClick();
        AboutQuantumActivity about = Robolectric.buildActivity(AboutQuantumActivity.class,
                started(home, AboutQuantumActivity.class)).setup().get();
        assertEquals(home.getString(R.string.app_name), about.getTitle().toString());
        List<String> shown = new ArrayList<>();
        texts(about.getWindow().getDecorView(), shown);
        assertTrue(shown.toString(), shown.contains(home.getString(R.string.about_text)));

        // A screen narrower than one item still gets one column.
        RuntimeEnvironment.setQualifiers("w100dp");
        withText(list, "Browse All").performClick();
        RecyclerView grid = openList(home).findViewById(R.id.activityGridRecycleView);
        assertEquals(1, ((StaggeredGridLayoutManager) grid.getLayoutManager()).getSpanCount());
    }

    @Test
    public void searchListsTitleMatchesFirst() {
        HomepageActivity home = startHome();
        home.findViewById(R.id.navigation_search).performClick();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, started(home, SearchActivity.class))
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        search.searchView.setQuery("quantum", false);
        ListView results = search.findViewById(R.id.listView_search);
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < results.getAdapter().getCount(); i++) {
            results.getAdapter().getView(i, null, results).findViewById(R.id.article_view_for_list_cardView_main)
                    .performClick();
            ids.add(started(search, ArticleActivity.class).getStringExtra("SERVER_ID"));
        }
        assertEquals(asList("1005", "1018"), sorted(ids.subList(0, 2)));
        assertEquals(asList("1015", "1023"), sorted(ids.subList(2, ids.size())));

        // SearchView never submits empty text itself, so the empty submit goes to the screen's listener.
        search.queryTextListener.onQueryTextSubmit("");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Nothing for search!", shadowOf(dialog).getTitle().toString());
        dialog.dismiss();
        // Spaces alone pass the screen's check and match nothing.
        search.queryTextListener.onQueryTextSubmit("   ");
        assertEquals(0, results.getAdapter().getCount());

        // Close empties a filled box and stays; on the empty box it leaves.
        View close = search.searchView.findViewById(R.id.search_close_btn);
        close.performClick();
        assertEquals("", search.searchView.getQuery().toString());
        assertFalse(search.isFinishing());
        close.performClick();
        assertTrue(search.isFinishing());
    }

    @Test
    public void newsFilterListsByKeyAndValue() {
        HomepageActivity home = startHome();
        DataManager data = new DataManager(home);
        NewsFilter filter = new NewsFilter(home);
        data.update_last_seen(QuantaPediaCache.getInstance(home).get("1010"));
        nextSecond();
        data.update_last_seen(QuantaPediaCache.getInstance(home).get("1001"));
        nextSecond();
        data.update_last_seen(QuantaPediaCache.getInstance(home).get("1010"));
        collect(data, "1002", true);
        collect(data, "1003", true);
        collect(data, "1003", false);

        assertEquals(asList("1010", "1001"), asList(filter.getList(KEY_MODE, "history")));
        assertEquals(asList("1002"), asList(filter.getList(KEY_MODE, "favorite")));
        assertEquals(ALL, asList(filter.getList(KEY_MODE, "all_articles")));
        assertEquals(7, filter.getList(KEY_MODE, "featured").length);
        // A category value goes to DataManager unchecked: a substring of the tags, in any case.
        assertEquals(asList("1014"), asList(filter.getList(KEY_CAT, "culture")));
        assertEquals(asList("1017", "1006"), asList(filter.getList(KEY_CAT, "Health")));
        assertEquals(ALL, asList(data.getArticleListByCategory("")));
        assertNull(filter.getList(KEY_MODE, "popular"));
        assertNull(filter.getList("_key_other", "history"));

        // An unknown mode gives an empty list; the ids are read again on resume.
        ListActivity unknown = Robolectric.buildActivity(ListActivity.class,
                new Intent().putExtra(KEY_MODE, "popular")).setup().get();
        assertEquals(0, unknown.getGridItemCount());
        ActivityController<ListActivity> favourites = Robolectric.buildActivity(ListActivity.class,
                new Intent().putExtra(KEY_MODE, "favorite")).setup();
        favourites.pause();
        collect(data, "1020", true);
        favourites.resume();
        assertEquals(asList("1002", "1020"), sorted(items(favourites.get())));
    }

    @Test
    public void searchRanksTitleMatchesAboveDescriptionMatches() {
        DataManager data = new DataManager(startHome());
        // "for": in 1006's title and description (11), in 1009's title (10), in four descriptions (6).
        List<String> found = asList(data.search_from_db("for"));
        assertEquals(asList("1006", "1009"), found.subList(0, 2));
        assertEquals(asList("1002", "1004", "1014", "1015"), sorted(found.subList(2, found.size())));
        // Each word scores 5 wherever it stands, so both words in 1023's description rank first.
        assertEquals("1023", data.search_from_db("quantum theory")[0]);
        assertEquals(asList(data.search_from_db("quantum river")),
                asList(data.search_from_db("quantum  river")));
    }

    @Test
    public void filterTypeTextsAndTitles() {
        for (NewsFilterType type : NewsFilterType.values()) {
            assertSame(type, NewsFilterType.getType(type.toString()));
            assertNotNull(NewsFilterType.getTitle(type.toString()));
        }
        assertNull(NewsFilterType.getType("SCI_N_TECH"));
        assertNull(NewsFilterType.getType("culture"));
        assertNull(NewsFilterType.getType(null));
        assertNull(NewsFilterType.getTitle("culture"));
    }
}

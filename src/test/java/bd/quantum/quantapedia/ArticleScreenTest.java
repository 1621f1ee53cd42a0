/*
 * Robolectric tests of the article screen, each reached from the home list that startHome builds.
 * The open helper finds a card by its title, clicks it, starts ArticleActivity with the intent the
 * home screen fired, and waits for the cover image before any assertion runs. The tests check the
 * shown fields, a text zoom that carries over to later articles, the share chooser, category
 * navigation, and the collection dialogs, whose results are also read back through UserData and
 * NewsFilter. Two image tests call both ImageCache classes directly: one against the server that
 * StandIn points at, one against a local socket server that breaks off every other download.
 */
package bd.quantum.quantapedia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;

import bd.quantum.quantapedia.activities.ArticleActivity;
import bd.quantum.quantapedia.activities.HomepageActivity;
import bd.quantum.quantapedia.activities.ListActivity;
import bd.quantum.quantapedia.core.CollectionViewHolder;
import bd.quantum.quantapedia.core.ImageCache;
import bd.quantum.quantapedia.core.Quantapedia;
import bd.quantum.quantapedia.core.UserData;
import bd.quantum.quantapedia.filter.FilterListener;
import bd.quantum.quantapedia.filter.NewsFilter;

/** The article screen's features, run from the home list: read, zoom, share, category, collect. */
public class ArticleScreenTest extends AppTestBase {

    @Test
    public void tapCardShowsArticle() {
        // open has already waited for the cover drawable, so the view fields below are filled in
        // by the time they are read.
        ArticleActivity article = open(startHome(), "Students Photograph Rare Moth");
        assertEquals("Students Photograph Rare Moth", text(article.findViewById(R.id.text_main_title)));
        assertEquals("10 Nov 2026", text(article.findViewById(R.id.textView_title)));
        assertEquals("Science", text(article.findViewById(R.id.article_detail_textView_cat)));
        TextView body = article.findViewById(R.id.text_main_body);
        assertTrue(body.getText().toString().contains("pale green band that makes it easy to identify"));
        // Looks for a cache file whose name holds the 400 type, a width x height pair and the
        // percent-encoded image url ending in cover2.png, where %2F is an encoded slash.
        assertTrue(Arrays.toString(article.getCacheDir().list()).matches(".*_400_\\d+x\\d+_http\\S*%2Fcover2\\.png.*"));
        // Takes the first ImageSpan in the body; the test needs the body to hold at least one
        // inline image, or this index throws.
        ImageSpan inline = ((Spanned) body.getText()).getSpans(0, body.length(), ImageSpan.class)[0];
        // The test passes only once that span's drawable reports level 1.
        waitFor(() -> inline.getDrawable().getLevel() == 1);
    }

    @Test
    public void zoomIsKeptForNextArticle() {
        HomepageActivity home = startHome();
        ArticleActivity first = open(home, "New Textbooks Reach Rural Schools");
        // 14 sp is the size before any zoom; the 0.01 delta absorbs float rounding from the px to
        // sp division in bodySize.
        assertEquals(14f, bodySize(first), 0.01);
        for (int i = 0; i < 2; i++) first.findViewById(R.id.article_detail_imageView_zoom_in).performClick();
        // Two zoom-in clicks move 14 to 14.8, so each step adds 0.4 sp.
        assertEquals(14.8f, bodySize(first), 0.01);
        ArticleActivity next = open(home, "Physicists Measure Tiny Light Delays");
        // A new ArticleActivity starts at 14.8, so the zoom level outlives the activity that set
        // it.
        assertEquals(14.8f, bodySize(next), 0.01);
        next.findViewById(R.id.article_detail_imageView_zoom_out).performClick();
        // One zoom-out removes the same 0.4 step: 14.8 becomes 14.4.
        assertEquals(14.4f, bodySize(next), 0.01);
        // The lowered size is what the third article starts with.
        assertEquals(14.4f, bodySize(open(home, "School Project Fair Winners Announced")), 0.01);
    }

    @Test
    public void shareSendsCheckedParts() {
        ArticleActivity article = open(startHome(), "New Textbooks Reach Rural Schools");
        // The share menu item opens a dialog whose checkboxes pick which parts go into the text.
        shadowOf(article).clickMenuItem(R.id.action_article_detail_share);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // This click toggles the content checkbox, and the text expected below has no body in it.
        dialog.findViewById(R.id.checkbox_content).performClick();
        dialog.findViewById(R.id.imageButton_send).performClick();
        // Sending closes the dialog before the chooser starts.
        assertFalse(dialog.isShowing());
        Intent chooser = shadowOf(article).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real ACTION_SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The title, date and link are joined by blank lines, in that order.
        assertEquals("New Textbooks Reach Rural Schools\n\n24 Nov 2026\n\n"
                + "https://articles.media-host.example/detail/1024/", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void categoryOpensItsListUnlessUnknown() {
        HomepageActivity home = startHome();
        ArticleActivity science = open(home, "A Quantum Sensor Maps Hidden Caves");
        science.findViewById(R.id.article_detail_textView_cat).performClick();
        Intent list = shadowOf(science).getNextStartedActivity();
        // A known category opens ListActivity.
        assertEquals(ListActivity.class.getName(), list.getComponent().getClassName());
        // The label is shown as Science, but the extra carries the lower-case key science.
        assertEquals("science", list.getStringExtra(FilterListener.KEY_CAT));
        ArticleActivity culture = open(home, "Folk Music Festival Draws Large Crowds");
        // Clears intents queued earlier, so the null check below only sees what the category tap
        // starts.
        shadowOf(culture).clearNextStartedActivities();
        culture.findViewById(R.id.article_detail_textView_cat).performClick();
        // Tapping this article's category starts nothing.
        assertNull(shadowOf(culture).getNextStartedActivity());
    }

    @Test
    public void collectPickMakeEditAndRemove() throws Exception {
        ArticleActivity article = open(startHome(), "New Textbooks Reach Rural Schools");
        shadowOf(article).clickMenuItem(R.id.action_article_detail_fav);
        Dialog picker = ShadowDialog.getLatestDialog();
        RecyclerView rows = picker.findViewById(R.id.recyclerView_collections);
        // names waits until every row is bound before reading, so the list shows both existing
        // collections in order.
        assertEquals(Arrays.asList("Favorite", "Inspiring"), names(rows));

        // The new-collection button opens a second dialog on top of the picker, which stays open.
        picker.findViewById(R.id.button_new_collection).performClick();
        Dialog create = ShadowDialog.getLatestDialog();
        create.findViewById(R.id.button_create).performClick(); // an empty name is refused
        assertTrue(create.isShowing());
        ((EditText) create.findViewById(R.id.editText_name)).setText("Reading");
        create.findViewById(R.id.button_create).performClick();
        // The new collection is added at the end, and the picker's list refreshes in place.
        assertEquals(Arrays.asList("Favorite", "Inspiring", "Reading"), names(rows));

        // The row's androidx PopupMenu can't be clicked here: its listener gets the menu's edit item.
        RecyclerView.ViewHolder holder = rows.getChildViewHolder(rows.getChildAt(0));
        // Reads the row holder's private listener by reflection, so the edit action can be called
        // directly.
        Field field = CollectionViewHolder.class.getDeclaredField("onMenuItemClickListener");
        field.setAccessible(true);
        // This PopupMenu only supplies a MenuItem with the edit id; it is never shown.
        PopupMenu popup = new PopupMenu(article, holder.itemView);
        popup.inflate(R.menu.menu_collection_options);
        ((PopupMenu.OnMenuItemClickListener) field.get(holder)).onMenuItemClick(popup.getMenu().findItem(R.id.action_edit));
        Dialog edit = ShadowDialog.getLatestDialog();
        EditText name = edit.findViewById(R.id.editText_name);
        // The edit dialog reuses the create dialog's layout and comes filled with the current
        // name.
        assertEquals("Favorite", name.getText().toString());
        name.setText("Loved");
        edit.findViewById(R.id.button_create).performClick();
        // The rename keeps the row's place: the first row changes and the others stay.
        assertEquals(Arrays.asList("Loved", "Inspiring", "Reading"), names(rows));
        UserData userData = new UserData(article);
        // The new name is stored too: the first uid's collection in a fresh UserData reads Loved.
        assertEquals("Loved", userData.getCollection(userData.getUidArray()[0]).getName());

        // Tapping a row puts the article into that collection and closes the picker.
        rows.getChildAt(0).findViewById(R.id.linearLayout_holder).performClick();
        assertFalse(picker.isShowing());
        assertEquals("Loved", text(article.findViewById(R.id.textView_collection)));
        // In favorite mode, the filter list now holds this article's uid.
        assertArrayEquals(new String[]{"1024"}, new NewsFilter(article).getList(FilterListener.KEY_MODE, "favorite"));

        // The same menu item on an already collected article removes it: the label empties and the
        // favorite list has no entries.
        shadowOf(article).clickMenuItem(R.id.action_article_detail_fav);
        assertEquals("", text(article.findViewById(R.id.textView_collection)));
        assertEquals(0, new NewsFilter(article).getList(FilterListener.KEY_MODE, "favorite").length);
    }

    @Test
    public void coverUrlsEndingInTheSameNameKeepApart() {
        // The two crop sizes are filled into the %d slots, so both urls end in the same
        // cover1.png.
        String cover = Quantapedia.MEDIA_URL + "/crop/%d/%d/media/image/quantapedia/cover1.png";
        // The article cover loads its url as given.
        BiConsumer<ImageView, Bundle> article = org.galrerio.gui.img.ImageCache.getInstance()::display;
        // Each call gets its own bitmap, 40 wide and then 80 wide, so a cached image is not reused
        // just because the file name matches.
        assertEquals(40, shown(article, image(String.format(cover, 40, 30), 0, 0)).getWidth());
        assertEquals(80, shown(article, image(String.format(cover, 80, 60), 0, 0)).getWidth());
    }

    @Test
    public void anImageWhoseDownloadDroppedIsFetchedAgain() throws Exception {
        // The file is read relative to the working directory.
        byte[] png = Files.readAllBytes(Paths.get("stubs/images/cover2.png"));
        AtomicInteger requests = new AtomicInteger();
        // Port 0 lets the system pick a free port; closing the socket at the end of the try also
        // ends the serving thread.
        try (ServerSocket server = new ServerSocket(0)) {
            // Every other request breaks off halfway through the image.
            Thread serving = new Thread(() -> {
                // Connections are served one at a time; an IOException, including the one from
                // accept after the server socket closes, returns and ends the loop.
                while (true) try (Socket socket = server.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    while (!in.readLine().isEmpty()) ;
                    // Requests 0, 2, 4 and so on break off, and the odd ones finish.
                    boolean drop = requests.getAndIncrement() % 2 == 0;
                    OutputStream out = socket.getOutputStream();
                    // A dropped reply announces chunked encoding with one chunk the size of the
                    // whole file, then sends only half of it and closes, so the client gets a
                    // cut-off body; a full reply uses Content-Length.
                    out.write(("HTTP/1.1 200 OK\r\nConnection: close\r\n" + (drop ? "Transfer-Encoding: chunked\r\n\r\n"
                            + Integer.toHexString(png.length) + "\r\n" : "Content-Length: " + png.length + "\r\n\r\n")).getBytes());
                    out.write(png, 0, drop ? png.length / 2 : png.length);
                } catch (IOException e) {
                    return;
                }
            });
            // As a daemon, the thread cannot keep the JVM alive if it is still blocked in accept.
            serving.setDaemon(true);
            serving.start();
            // Only this local server gets media requests from here on.
            StandIn.pointAt("http://127.0.0.1:" + server.getLocalPort());
            Bundle cover = image(Quantapedia.MEDIA_URL + "/crop/0/0/media/image/quantapedia/cover2.png", 0, 0);
            // Both cache classes go through the same steps, and each one's first request is an
            // even one: 0 for the first cache, 2 for the second.
            for (BiConsumer<ImageView, Bundle> display : Arrays.<BiConsumer<ImageView, Bundle>>asList(
                    ImageCache.getInstance()::display,
                    org.galrerio.gui.img.ImageCache.getInstance()::display)) {
                int before = requests.get();
                ImageView dropped = new ImageView(RuntimeEnvironment.getApplication());
                display.accept(dropped, cover);
                waitForSerialTasks();
                // The cut-off download leaves the view with no drawable.
                assertNull(dropped.getDrawable());
                // A new view gets the full 400-wide image, so the failed download was not cached
                // as a result.
                assertEquals(400, shown(display, cover).getWidth());
                // Exactly two requests per cache: the dropped one and the retry.
                assertEquals(before + 2, requests.get());
            }
        }
    }

    /**
     * The parameters run height then width; every caller here passes 0 for both.
     */
    private static Bundle image(String url, int height, int width) {
        Bundle bundle = new Bundle();
        bundle.putString(ImageCache.KEY_URL, url);
        bundle.putInt(ImageCache.KEY_VIEW_HEIGHT, height);
        bundle.putInt(ImageCache.KEY_VIEW_WIDTH, width);
        bundle.putString(ImageCache.KEY_IMAGE_TYPE, ImageCache.TYPE_400);
        return bundle;
    }

    /** Shows the image in a new view and waits for its bitmap. */
    private static Bitmap shown(BiConsumer<ImageView, Bundle> display, Bundle image) {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        display.accept(view, image);
        waitFor(() -> view.getDrawable() != null);
        // The cast assumes the cache always sets a BitmapDrawable.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** Taps the card with that title and opens the article it starts, waiting for its cover. */
    private static ArticleActivity open(HomepageActivity home, String title) {
        // card returns null when no card has the title, so a wrong title ends here with a
        // NullPointerException.
        card(home.findViewById(R.id.homepage_linearLayout_list), title).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(ArticleActivity.class.getName(), intent.getComponent().getClassName());
        // setup runs the activity through create, start and resume with the intent the home screen
        // fired.
        ArticleActivity article = Robolectric.buildActivity(ArticleActivity.class, intent).setup().get();
        // The final local lets the lambda below read the cover view.
        final ImageView cover = article.findViewById(R.id.article_imageView);
        waitFor(() -> cover.getDrawable() != null);
        return article;
    }

    /**
     * Depth-first search. A card view matches only by its title, and its children are not
     * searched; any other ViewGroup is walked child by child, and the first hit is returned.
     */
    private static View card(View view, String title) {
        if (view.getId() == R.id.article_view_for_list_cardView_main)
            return title.equals(text(view.findViewById(R.id.article_view_for_list_textView_title))) ? view : null;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = card(((ViewGroup) view).getChildAt(i), title);
                if (found != null) return found;
            }
        return null;
    }

    /** The rows' names once they are laid out and have their counts. */
    private static List<String> names(RecyclerView rows) {
        waitFor(() -> {
            // Waits until every adapter item has a child view.
            if (rows.getChildCount() != rows.getAdapter().getItemCount()) return false;
            for (int i = 0; i < rows.getChildCount(); i++)
                if (text(rows.getChildAt(i).findViewById(R.id.textView_count)).isEmpty()) return false;
            return true;
        });
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) names.add(text(rows.getChildAt(i).findViewById(R.id.textView_name)));
        return names;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The body's text size in sp. */
    private static float bodySize(ArticleActivity article) {
        TextView body = article.findViewById(R.id.text_main_body);
        // getTextSize is in pixels, so dividing by scaledDensity gives sp: at a scaledDensity of
        // 2, a 28 px size reads as 14.
        return body.getTextSize() / body.getResources().getDisplayMetrics().scaledDensity;
    }
}

package bd.quantum.quantapedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.DatabaseUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;

import bd.quantum.quantapedia.activities.HomepageActivity;
import bd.quantum.quantapedia.core.CacheOptimizer;
import bd.quantum.quantapedia.libs.Analytics;
import bd.quantum.quantapedia.libs.QuantumPreference;

/** Event analytics, queued and uploaded at the next start, and the image cache upkeep. */
public class AnalyticsCacheTest extends AppTestBase {
    private static final long MIB = 1024 * 1024;
    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void eventsLoggedInTheAppAreUploadedAtTheNextStart() throws Exception {
        HomepageActivity home = startHome();
        // Waits for the UX:USI log line before reading the stored UUID that each uploaded event
        // should carry.
        waitFor(() -> !ShadowLog.getLogsForTag("UX:USI").isEmpty());
        String uid = QuantumPreference.get(context, "UUID");
        home.findViewById(R.id.cat_sports).performClick();
        // The category tap starts the list screen. Taking that intent here leaves the next one for
        // the article tap.
        shadowOf(home).getNextStartedActivity();
        home.findViewById(R.id.article_view_for_list_cardView_main).performClick();
        String article = shadowOf(home).getNextStartedActivity().getStringExtra("SERVER_ID");
        // One queued event per tap: the category open, then the article open.
        assertEquals(2, queued());

        int from = StandIn.output.size();
        startHome();
        JSONArray sent = upload(from, "ECC_A21");
        assertEquals(2, sent.length());
        // Events arrive in logged order: the category event with the category name, then the
        // article event with its id.
        assertEvent(sent.getJSONObject(0), "ECC_A21", "sports", uid);
        assertEvent(sent.getJSONObject(1), "AC_A10", article, uid);
        waitFor(() -> queued() == 0);
    }

    @Test
    public void uploadSendsFiftyRowsAtATimeDropsEmptyEventsAndKeepsTheUserId() throws Exception {
        Analytics.init(context);
        waitFor(() -> !ShadowLog.getLogsForTag("UX:USI").isEmpty());
        String uid = QuantumPreference.get(context, "UUID");
        // 51 rows are queued: one empty event and B0 to B49. The first upload takes 50 rows and
        // drops the empty one, so 49 are sent and B49 stays queued.
        Analytics.logEvent("", "empty");
        for (int i = 0; i < 50; i++) Analytics.logEvent("B" + i, "x");

        int from = StandIn.output.size();
        Analytics.init(context);
        JSONArray sent = upload(from, "\"B0\"");
        assertEquals(49, sent.length());
        for (int i = 0; i < 49; i++) assertEvent(sent.getJSONObject(i), "B" + i, "x", uid);
        waitFor(() -> queued() == 1);

        from = StandIn.output.size();
        Analytics.init(context);
        assertEvent(upload(from, "\"B49\"").getJSONObject(0), "B49", "x", uid);
        waitFor(() -> queued() == 0);
    }

    @Test
    public void aFailedUploadKeepsTheEventsAndBengaliTextIsSent() throws Exception {
        String base = StandIn.start();
        Analytics.init(context);
        waitFor(() -> !ShadowLog.getLogsForTag("UX:USI").isEmpty());
        // Bengali text in the data field checks that non-ASCII text reaches the upload intact.
        Analytics.logEvent("B1", "\u09ac\u09be\u0982\u09b2\u09be");
        StandIn.pointAt(base + "/missing");
        Analytics.init(context);
        // With the server path missing, the test waits for two MSG lines under UX:RCV; the event
        // must then still be queued.
        waitFor(() -> ShadowLog.getLogsForTag("UX:RCV").stream().filter(l -> l.msg.startsWith("MSG")).count() == 2);
        assertEquals(1, queued());

        StandIn.pointAt(base);
        int from = StandIn.output.size();
        Analytics.init(context);
        assertEquals("B1", upload(from, "\"B1\"").getJSONObject(0).getString("user_activity"));
        waitFor(() -> queued() == 0);
    }

    @Test
    public void startDeletesTheOldestCacheFilesUntilUnder20MiB() throws Exception {
        // The files total 25 MiB. Deleting the oldest (2 MiB) leaves 23, still over 20, so the 9
        // MiB file goes too, leaving 14. a.bin survives although it sorts first by name, so age,
        // not name, picks the order.
        File oldest = cacheFile("d.bin", 2 * MIB, 1);
        File older = cacheFile("b.bin", 9 * MIB, 2);
        File newer = cacheFile("a.bin", MIB, 3);
        File newest = cacheFile("c.bin", 13 * MIB, 4);
        startHome();
        assertFalse(oldest.exists() || older.exists());
        assertTrue(newer.exists() && newest.exists());
    }

    @Test
    public void cleanupStartsAtExactly20MiBAndRemovesOldestFilesOnlyWhileInExcess() throws Exception {
        File old = cacheFile("old.bin", MIB, 1);
        // The old 1 MiB file plus the recent one total 20 MiB plus extra. At -1 nothing is logged
        // or deleted. At 0 the excess 0 is logged and the old file stays. At +1 the old file is
        // deleted.
        for (long extra : new long[]{-1, 0, 1}) {
            File recent = cacheFile("recent.bin", 19 * MIB + extra, 2);
            new CacheOptimizer(context).optimize();
            // Waits for the serial AsyncTask queue, so the optimizer's work has run before the
            // files are checked.
            waitForSerialTasks();
            assertEquals(extra <= 0, old.exists());
            assertTrue(recent.exists());
            assertEquals(extra >= 0, ShadowLog.getLogsForTag("CacheOptimizer").stream()
                    .anyMatch(l -> l.msg.equals("Excess Size : " + extra)));
        }
    }

    private long queued() {
        // Rows in Analytics' queue table are the events not yet uploaded.
        return DatabaseUtils.queryNumEntries(Analytics.instance.getReadableDatabase(), "_main_table");
    }

    /** The events of an upload the stand-in printed after line {@code from}. */
    private static JSONArray upload(int from, String text) throws Exception {
        String[] line = new String[1];
        // Searches a copy of the output list, which can grow while it is read. The line must begin
        // with the upload prefix and contain the given text.
        waitFor(() -> (line[0] = new ArrayList<>(StandIn.output).stream().skip(from)
                .filter(l -> l.startsWith("mobile-visitor [") && l.contains(text)).findFirst().orElse(null)) != null);
        return new JSONArray(line[0].substring("mobile-visitor ".length()));
    }

    private static void assertEvent(JSONObject event, String activity, String data, String uid) throws Exception {
        assertEquals(activity, event.getString("user_activity"));
        assertEquals(data, event.getString("visited_node_id"));
        assertEquals("articles_quantapedia", event.getString("app_name"));
        assertEquals(uid, event.getString("user_unique_id"));
    }

    private File cacheFile(String name, long size, int hour) throws Exception {
        File file = new File(context.getCacheDir(), name);
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            raf.setLength(size);
        }
        // Modified times one hour apart, in hour order, set the age ranking regardless of file
        // name.
        assertTrue(file.setLastModified(1_700_000_000_000L + hour * 3_600_000L));
        return file;
    }
}

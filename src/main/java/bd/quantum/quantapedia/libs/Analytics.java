/*
 * Records user activity events in a local SQLite table and uploads them in batches to an HTTP
 * endpoint, and also forwards events and exceptions to the Mint library. init creates the shared
 * instance and starts a background thread. That thread reads up to MAX_SYNC_ROW rows whose server
 * id is NULL and turns each into a JSON object tagged with the app name and a user id kept in
 * QuantumPreference. It POSTs the array and deletes the read rows only after a non-empty response.
 * Events logged before init reach Mint but are not stored.
 */
package bd.quantum.quantapedia.libs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.splunk.mint.Mint;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Analytics extends SQLiteOpenHelper {
    /**
     * In-memory record of one row read for upload; update_server_id uses only LOCAL_ID from it to
     * delete that row.
     */
    class UxData {
        String DATE;
        String ACTIVITY;
        String SERVER_ID;
        String LOCAL_ID;
    }
    static String DB_NAME = "UX";
    static String TABLE_NAME = "_main_table";
    static String COL_LOCAL_ID = "LOC_ID";
    static String COL_SERVER_ID = "SERVER_ID";
    static String COL_DATE_TIME = "activity_time";
    static String COL_ACTIVITY = "user_activity";
    /**
     * Holds the free-form data passed to logEvent, which is an empty string for the one-argument
     * overload.
     */
    static String COL_ACTIVITY_DATA = "visited_node_id";
    static String APP_NAME = "articles_quantapedia";
    /**
     * These two keys exist only in the uploaded JSON, not as table columns.
     */
    static String JCOL_APP_NAME = "app_name";
    static String JCOL_UID = "user_unique_id";
    /**
     * Preference key under which the user id persists across launches.
     */
    static String UUID_KEY_NAME = "UUID";

    /**
     * Set by init; logEvent stores rows only while this is non-null.
     */
    public static Analytics instance;
    // endpoint that receives the synchronized events

    public static String QUANTUM_ANALYTICS_URL = "http://analytics.example/mobile-visitor";
    private Context context_;
    /**
     * Cap on rows per sync, and each init starts one sync, so 120 pending rows need three syncs
     * (50, 50, 20).
     */
    int MAX_SYNC_ROW = 50;

    @Override
    public void onCreate(SQLiteDatabase db) {
        // LOC_ID autoincrement gives each event a unique id that deletion relies on; SERVER_ID is
        // left NULL on insert, which is exactly what the sync query selects.
        String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
                + COL_LOCAL_ID + " integer PRIMARY KEY autoincrement, "
                + COL_SERVER_ID + " TEXT, "
                + COL_DATE_TIME + " TEXT, "
                + COL_ACTIVITY + " TEXT, "
                + COL_ACTIVITY_DATA + " TEXT )";
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops every pending, unsent event and starts over with an empty
        // table.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    private static boolean ENABLED = true;

    /**
     * Repeated calls reuse the existing instance but initialise Mint again and start another sync
     * thread each time.
     */
    public static void init(Context context) {
        if (ENABLED) {
            Mint.initAndStartSession(context, "YOUR_MINT_API_KEY");
            if (instance == null)
                instance = new Analytics(context);
            instance.prepare_sync();
        }
    }

    public static void logEvent(String event) {
        Analytics.logEvent(event, "");
    }

    /**
     * The Mint call runs even without an instance; local storage needs init to have run first.
     */
    public static void logEvent(String event, String data) {
        if (ENABLED) {
            Mint.logEvent(event);
            if (Analytics.instance != null) {
                Analytics.instance.insert(event, data);
                Mint.logEvent(event);
            }
        }
    }

    /**
     * Exceptions go only to Mint and are never written to the local table.
     */
    public static void logException(Exception e) {
        if (ENABLED)
            Mint.logException(e);
    }

    /**
     * Database "UX" at version 1; the table is created on the first getReadableDatabase or
     * getWritableDatabase call. The context is kept for QuantumPreference lookups during sync.
     */
    public Analytics(Context context) {
        super(context, DB_NAME, null, 1);
        context_ = context;
    }

    void insert(String event, String data) {
        Calendar cal = Calendar.getInstance();
        // Stored as device-local time text with ASCII digits in any locale, e.g. "2024-03-05
        // 14:07:09", and uploaded unchanged.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        String date = sdf.format(cal.getTime());
        ContentValues values = new ContentValues();

        values.put(COL_DATE_TIME, date);
        values.put(COL_ACTIVITY, event);
        values.put(COL_ACTIVITY_DATA, data);
        // Open or insert failures are printed and not rethrown, so the caller continues and the
        // debug log line still runs.
        try {
            getWritableDatabase().insertOrThrow(TABLE_NAME, null, values);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }

        Log.d("UX:INS", date + " : " + event + " : " + data);
    }

    /**
     * Returns at once; the sync runs on a new thread that nothing keeps a handle to.
     */
    void prepare_sync() {
        // the upload runs on a background thread
        Runnable back_sync = new BACK_SYNC();
        new Thread(back_sync).start();
    }

    // delete uxdata from database once it is uploaded to the server
    void update_server_id(List<UxData> data) {
        SQLiteDatabase database = getWritableDatabase();
        Log.d("UX:USI", "Deleting " + data.size() + " items");
        for (UxData a : data) {
            // The id is bound as a parameter, and a list of n items runs n separate DELETE
            // statements.
            String sql = "DELETE FROM " + TABLE_NAME + " WHERE " + COL_LOCAL_ID + " = ?";
            database.execSQL(sql, new String[]{a.LOCAL_ID});
            Log.d("UX:USIU", sql);
        }
    }

    /**
     * Catches any exception from server_sync, network or database, prints it and reports it to
     * Mint, so the thread ends without crashing.
     */
    private class BACK_SYNC implements Runnable {
        @Override
        public void run() {
            try {
                server_sync();
            } catch (Exception e) {
                e.printStackTrace();
                Mint.logException(e);
            }
        }

    }


    /**
     * Result is the current nanoTime digits followed by len random letters, e.g. len 3 could give
     * "123456789012XQA", so it is always longer than len.
     */
    public static String randomString(int len) {
        Random rand = new Random();
        StringBuilder str = new StringBuilder();
        // A-Z is 26 characters
        for (int i = 0; i < len; i++) {
            // nextInt(26) gives 0..25, which maps onto 'A'..'Z'.
            str.append((char) ('A' + rand.nextInt(26)));
        }

        return System.nanoTime() + str.toString();
    }

    /**
     * Persists the new id so later syncs send the same one.
     */
    String request_UID() {
        String uuid = randomString(10);
        QuantumPreference.update(context_, UUID_KEY_NAME, uuid);
        return uuid;
    }

    /**
     * Reading the id through QuantumPreference.get also inserts an empty key row on first run; the
     * id is then attached to every uploaded object.
     */
    private void server_sync() {
        String uid = QuantumPreference.get(context_, UUID_KEY_NAME);

        // A missing key (null) and an empty stored value both lead to a fresh id.
        if (uid == null) {
            uid = request_UID();
        } else if (uid.equals("")) {
            uid = request_UID();
        }

        Log.d("UX:UID", "UID = " + uid);

        List<UxData> data = new ArrayList<>();

        String sql = "SELECT * FROM " + TABLE_NAME + " WHERE " + COL_SERVER_ID + " IS NULL LIMIT " + MAX_SYNC_ROW;
        Cursor cursor = getReadableDatabase().rawQuery(sql, null);
        Log.d("UX:SSYNC:DB", sql + " : " + cursor.getCount());
        JSONArray v = new JSONArray();

        // On an empty result moveToFirst leaves the cursor after the last row and getCount() is 0,
        // so the loop body never runs.
        cursor.moveToFirst();
        while (!cursor.isAfterLast() && cursor.getCount() > 0) {
            try {
                JSONObject jo = new JSONObject();
                UxData buff = new UxData();
                // Date, activity and data reuse the column names as JSON keys.
                jo.put(COL_DATE_TIME, cursor.getString(cursor.getColumnIndex(COL_DATE_TIME)));
                jo.put(JCOL_APP_NAME, APP_NAME);
                jo.put(COL_ACTIVITY, cursor.getString(cursor.getColumnIndex(COL_ACTIVITY)));
                jo.put(COL_ACTIVITY_DATA, cursor.getString(cursor.getColumnIndex(COL_ACTIVITY_DATA)));
                jo.put(JCOL_UID, uid);
                data.add(buff);
                buff.LOCAL_ID = cursor.getString(cursor.getColumnIndex(COL_LOCAL_ID));
                // Rows with an empty activity are left out of the payload but were already added
                // to data, so they are deleted along with the uploaded ones.
                if (!cursor.getString(cursor.getColumnIndex(COL_ACTIVITY)).equals("")) {
                    v.put(jo);
                }
                cursor.moveToNext();
            } catch (JSONException e){
                Log.d("UX_JSON", e.getMessage());
            } catch (CursorIndexOutOfBoundsException e){
                Log.d("UX_CIOBE", e.getMessage());
            }

        }
        // Closed before the network call so no cursor stays open during the upload.
        cursor.close();

        Log.d("UX:SSYNC", v.length() + " items are prepared to be synchronized");
        Log.d("UX:SSYNC:ALL", v.toString());
        // Sent even when nothing is pending, in which case the body is "[]".
        String response = POST(v.toString());
        String received = "MSG : " + response;
        Log.d("UX:RCV", received);

        // POST returns an empty string after an I/O error or an error status; the rows are then
        // kept for the next sync.
        if (response.equals("")) return;
        for (UxData ux : data) {
            ux.SERVER_ID = received;
        }

        // Only rows read in this pass are deleted; events inserted during the upload get new
        // LOC_IDs and wait for the next sync.
        update_server_id(data);
    }


    /**
     * Writes Message as the request body and concatenates the response lines without separators,
     * reading them with the default charset.
     */
    private String POST(String Message) {
        URL url;
        String result = "";
        try {
            url = new URL(QUANTUM_ANALYTICS_URL);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setDoOutput(true);
            urlConnection.setInstanceFollowRedirects(true);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            urlConnection.setRequestProperty("charset", "UTF-8");
            // The declared length counts the UTF-8 bytes, which exceed the characters for non-ASCII
            // text.
            int length = Message.getBytes("UTF-8").length;
            // Fixed-length mode requires the body to match this byte count exactly, which is why
            // the UTF-8 length is used.
            urlConnection.setFixedLengthStreamingMode(length);
            urlConnection.setRequestProperty("Content-length", String.valueOf(length));

            OutputStreamWriter out = new OutputStreamWriter(urlConnection.getOutputStream(), "UTF-8");
            out.write(Message);
            out.close();
            Log.d("UX:SEND", "DONE : " + Message.length());
            Log.d("UX:SEND", "ALL : " + Message);
            Log.d("UX:SEND", "ORIGINAL : " + Message);
            // For error status codes getInputStream throws an IOException, which the empty catch
            // turns into an empty result.
            BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            String buff;
            while ((buff = in.readLine()) != null)
                result += buff;
            in.close();
            Log.d("UX:RCV", "READ : " + result.length());
        } catch (IOException e) {
        }
        return result;
    }

}

/*
 * SQLite helper for the article store: a main table of text columns identified by SERVER_ID, plus
 * an FTS3 virtual table mirroring a subset of those columns for full-text search. addAll writes
 * new articles into both tables in one transaction, while favourite, last-read and the featured,
 * popular and sticky flags exist only in the main table as '0' or '1' text. Most list queries
 * return arrays of SERVER_ID values through getListBy, and callers load a full record with
 * getArticle. Most public methods open a database handle and close it before returning.
 */
package bd.quantum.quantapedia.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import bd.quantum.quantapedia.libs.TimeConversion;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class DataManager extends SQLiteOpenHelper {

    private static final String TAG = "DataManager";
    public static final String DB_NAME = "QM_MAIN_DB";
    public static final int DB_VERSION = 2;

    public static final String TABLE_NAME = "MAIN_TABLE";
    public static final String VIRTUAL_TABLE_NAME = "FTS_TABLE";

    public static final String COL_TITLE = "TITLE";
    public static final String COL_DES = "DES";
    public static final String COL_DATE = "DATE";
    public static final String COL_UID = "SERVER_ID";
    public static final String COL_CAT = "CAT";
    public static final String COL_TAG = "TAG";
    public static final String COL_TYPE = "TYPE";
    public static final String COL_TOTAL_VIEW = "VIEW";
    public static final String COL_IMAGE_LINK = "IMG_LINK";
    public static final String COL_LOCAL_IMAGE = "IMG_LOC";
    public static final String COL_FAV = "FAV";
    public static final String COL_LAST_READ = "LAST_READ";
    public static final String COL_IS_FEATURED = "IS_FEATURED";
    public static final String COL_IS_POPULAR = "IS_POPULAR";
    public static final String COL_IS_STICKY = "IS_STICKY";

    public DataManager(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The schema declares no key or unique constraint on SERVER_ID; whether a row is added is
        // decided by addAll alone.
        db.execSQL("CREATE TABLE IF NOT EXISTS " +
                TABLE_NAME +
                "(" +
                COL_TITLE + " TEXT," +
                COL_DES + " TEXT," +
                COL_DATE + " TEXT," +
                COL_UID + " TEXT," +
                COL_CAT + " TEXT," +
                COL_TAG + " TEXT," +
                COL_TYPE + " TEXT," +
                COL_TOTAL_VIEW + " TEXT," +
                COL_IMAGE_LINK + " TEXT," +
                COL_LOCAL_IMAGE + " TEXT," +
                COL_FAV + " TEXT," +
                COL_LAST_READ + " TEXT," +
                COL_IS_FEATURED + " TEXT," +
                COL_IS_POPULAR + " TEXT," +
                COL_IS_STICKY + " TEXT" +
                ")"
        );

        // Holds only the eight searchable columns, so the flag columns never appear in search
        // results.
        db.execSQL("CREATE VIRTUAL TABLE " +
                VIRTUAL_TABLE_NAME +
                " USING fts3(" +
                COL_TITLE + " TEXT," +
                COL_DES + " TEXT," +
                COL_DATE + " TEXT," +
                COL_UID + " TEXT," +
                COL_CAT + " TEXT," +
                COL_TAG + " TEXT," +
                COL_IMAGE_LINK + " TEXT," +
                COL_LOCAL_IMAGE + " TEXT" +
                ")"
        );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * The timestamp uses the default time zone and the yyyy-MM-dd HH:mm:ss format with ASCII
     * digits in any locale, which getHistory parses with strftime('%s').
     */
    public void update_last_seen(Quantapedia quantapedia) {
        // The timestamp is spliced into the SQL as text, while the uid is bound as a parameter.
        SQLiteDatabase db = getWritableDatabase();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Calendar calendar = Calendar.getInstance();
        String currentDate = sdf.format(calendar.getTimeInMillis());

        String executeQuery = "UPDATE " + TABLE_NAME + " SET " + COL_LAST_READ + "='" + currentDate + "' WHERE " + COL_UID + "=?;";
        db.execSQL(executeQuery, new Object[]{quantapedia.uid});

        Log.d("UPDATE_LAST_READ", executeQuery);
        db.close();
    }

    public String[] getHistory() {
        // Rows never read have LAST_READ NULL, and NOT (NULL = '') is NULL, so they are excluded
        // along with empty strings; the rest are sorted by epoch seconds, most recent first.
        String query = "SELECT * FROM " + TABLE_NAME + " WHERE NOT " + COL_LAST_READ + "='' ORDER BY strftime('%s'," + COL_LAST_READ + ") DESC";
        String[] uuids = getListBy(query, null);
        Log.d("HISTORY_SIZE_IN_DB", query + " Returned " + uuids.length + " items");
        return uuids;
    }

    public Quantapedia getArticle(String uuid) {
        // Never returns null: a missing uid yields an empty Quantapedia from getBy.
        String SelectQuery = "SELECT * FROM " + TABLE_NAME + " WHERE " + COL_UID + "=?";
        return getBy(SelectQuery, new String[]{uuid});
    }

    private Quantapedia getBy(String query, String[] args) {
        Quantapedia quantapedia = new Quantapedia();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(query, args);
        // Only the first matching row is loaded; the date is converted only for the log line.
        long count = cursor.getCount();

        if (count > 0) {
            cursor.moveToNext();
            quantapedia.loadFrom(cursor);

            String date = cursor.getString(cursor.getColumnIndex(COL_DATE));
            TimeConversion timeConversion = new TimeConversion();
            long milliSec = timeConversion.timeConversion(date);
            Log.d(TAG, "date " + date + ", time = " + milliSec);
        }

        cursor.close();
        db.close();
        return quantapedia;
    }

    private String[] getListBy(String query, String[] args) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(query, args);

        String[] result = getListBy(cursor);

        cursor.close();
        db.close();
        return result;
    }

    /**
     * Every query passed here must return a SERVER_ID column; an empty result gives a zero-length
     * array, not null.
     */
    private String[] getListBy(Cursor cursor) {
        int count = cursor.getCount();

        if (count == 0) {
            return new String[0];
        }

        cursor.moveToFirst();

        String[] result = new String[cursor.getCount()];

        int counter = 0;
        while (!cursor.isAfterLast()) {
            result[counter] = cursor.getString(cursor.getColumnIndex(COL_UID));
            counter++;
            cursor.moveToNext();
        }
        return result;
    }

    public String getNewestTime() {
        String latestDate = null;
        SQLiteDatabase db = getReadableDatabase();
        // date() yields NULL for text it cannot parse, and NULLs sort last in descending order, so
        // a parseable date wins. With an empty table the method returns null; otherwise it returns
        // TimeConversion's millisecond value as a string.
        String SelectQuery = "SELECT * FROM " + TABLE_NAME + " ORDER BY date(" + COL_DATE + ") DESC LIMIT 1";
        Cursor cursor = db.rawQuery(SelectQuery, null);
        long count = cursor.getCount();

        if (count != 0) {
            cursor.moveToNext();
            String date = cursor.getString(cursor.getColumnIndex(COL_DATE));
            TimeConversion timeConversion = new TimeConversion();
            long milliSec = timeConversion.timeConversion(date);
            latestDate = String.valueOf(milliSec);
            Log.d(TAG, "latest date " + date + ", time = " + milliSec);
        }

        cursor.close();
        db.close();
        return latestDate;
    }

    /**
     * Uses the caller's handle and leaves it open, so addAll can call it inside its transaction.
     */
    public boolean isExists(SQLiteDatabase db, String uuid) {
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE " + COL_UID + " = ?", new String[]{uuid});
        boolean exists = cursor.getCount() != 0;
        cursor.close();

        return exists;
    }

    /**
     * An empty list returns before any database is opened.
     */
    public void addAll(List<Quantapedia> list) {
        if (list.size() == 0) {
            return;
        }

        // Reads the existing ids through a separate handle before the write transaction; an empty
        // table lets every row skip the existence lookup.
        String[] allArticles = getAllArticles();
        boolean IS_DB_DATA = true;
        if (allArticles.length == 0) {
            IS_DB_DATA = false;
        }

        Log.d("DBADD", "Adding " + list.size() + " new articles");
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        for (Quantapedia ELEMENT : list) {
            ContentValues values = new ContentValues();
            values.put(COL_TITLE, ELEMENT.title);
            values.put(COL_UID, ELEMENT.uid);
            values.put(COL_DES, ELEMENT.content);
            values.put(COL_IMAGE_LINK, ELEMENT.coverImageName);
            values.put(COL_DATE, ELEMENT.humanReadableDate);
            values.put(COL_CAT, ELEMENT.category);
            values.put(COL_TAG, ELEMENT.tag);
            // Rows whose title is the literal string "null" are skipped, even though their values
            // were already built.
            if (ELEMENT.title.equals("null")) {
                continue;
            }

            Log.d("Inserting", ELEMENT.uid);

            // When the table started empty, no lookup is made, so two entries with the same uid in
            // one list are both inserted.
            if (IS_DB_DATA) {
                boolean status = isExists(db, ELEMENT.uid);
                if (!status) {
                    insertAssumingNotExists(db, values);
                }
            } else {
                insertAssumingNotExists(db, values);
            }
        }
        // Marking success commits all inserts together at endTransaction; without it
        // endTransaction rolls them back.
        db.setTransactionSuccessful();
        db.endTransaction();

        db.close();
    }

    /**
     * Every key in the values also exists in the virtual table, so the same ContentValues fits
     * both inserts.
     */
    private void insertAssumingNotExists(SQLiteDatabase db, ContentValues values) {
        db.insertOrThrow(TABLE_NAME, null, values);
        db.insertOrThrow(VIRTUAL_TABLE_NAME, null, values);
    }

    public void setFav(Quantapedia mQuantapedia) {
        SQLiteDatabase db = getWritableDatabase();
        // Stores the flag as text '1' or '0'.
        db.execSQL("UPDATE " + TABLE_NAME + " SET " + COL_FAV + "='" + ((mQuantapedia.fav) ? "1" : "0") + "' WHERE " + COL_UID + "=?;", new Object[]{mQuantapedia.uid});
        db.close();
    }

    public String[] getFavoriteList() {
        // FAV has TEXT affinity, so SQLite turns the literal 1 into '1' before comparing and the
        // rows written by setFav match.
        String SelectQuery = "select " + COL_UID + " from " + TABLE_NAME + " WHERE " + COL_FAV + " = 1";
        return getListBy(SelectQuery, null);
    }

    public String[] getArticleListByCategory(String category) {
        // An empty category means no filter. Otherwise it is a substring match on the TAG column,
        // not CAT: "news" becomes '%news%' and matches a tag text of "tech,news".
        String query = "SELECT * FROM " + TABLE_NAME + ((!category.equals("")) ? (" WHERE " + COL_TAG + " LIKE ?") : ("")) + " ORDER BY date(" + COL_DATE + ") DESC";
        String[] args = (!category.equals("")) ? new String[]{"%" + category + "%"} : null;
        String[] articles = getListBy(query, args);
        Log.d("DB_MANAGER", "Data returned " + articles.length);
        return articles;
    }

    public String[] getAllArticles() {
        Log.d("DB_MANAGER", "Full_Data_Requested");
        String query = "SELECT " + COL_UID + " FROM " + TABLE_NAME + " ORDER BY date(" + COL_DATE + ") DESC";
        return getListBy(query, null);
    }

    public String[] search_from_db(String search_pattern) {
        // Splitting on single spaces drops trailing empty pieces, so the last piece is never empty
        // unless the array is empty; interior empty pieces from doubled spaces are skipped below.
        String[] searchWords = search_pattern.split(" ");

        SQLiteDatabase db = getReadableDatabase();
        String totalQuery = "";
        List<String> queryArgs = new ArrayList<>();
        for (int i = 0; i < searchWords.length; i++) {
            String charS = searchWords[i];
            if (charS.length() >= 1) {
                totalQuery = totalQuery + " SELECT *, 5 as matched FROM " +
                        VIRTUAL_TABLE_NAME +
                        " WHERE (" +
                        VIRTUAL_TABLE_NAME +
                        ") MATCH ? ";
                // Each word adds a clause matching title or description, weighted 5, with one
                // argument per clause in query order.
                queryArgs.add("TITLE:" + charS + " OR DES:" + charS);
                if (searchWords.length > 0 && i < searchWords.length - 1) {
                    totalQuery = totalQuery + " UNION ALL ";
                } else {
                    // After the last word, the whole pattern is matched against the title (weight
                    // 5) and the description (weight 1). For "quantum physics" there are four
                    // clauses and four arguments in this order: the two per-word matches, then the
                    // pattern twice.
                    totalQuery = totalQuery + " UNION ALL SELECT *, 5 as matched FROM " + VIRTUAL_TABLE_NAME +
                            " WHERE (" + COL_TITLE + ") MATCH ?" +
                            "  UNION ALL SELECT *, 1 as matched FROM " + VIRTUAL_TABLE_NAME +
                            " WHERE (" + COL_DES + ") MATCH ? ";
                    queryArgs.add(search_pattern);
                    queryArgs.add(search_pattern);
                }
            }
        }

        // A pattern of spaces alone builds no clause, so nothing can match.
        if (totalQuery.equals("")) {
            db.close();
            return new String[0];
        }

        // title matches weigh more than description matches
        Cursor cursor = db.rawQuery("SELECT * FROM (" + totalQuery + ") GROUP BY " + COL_DES + " ORDER BY SUM(matched) DESC, " + COL_DES, queryArgs.toArray(new String[0]));
        // Sized to the grouped row count, so every slot is filled by the loop.
        String[] uuidArray = new String[cursor.getCount()];
        int count = 0;

        if (cursor.moveToFirst()) {
            do {
                String uuid = cursor.getString(cursor.getColumnIndex(COL_UID));
                uuidArray[count] = uuid;
                count++;
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();
        return uuidArray;
    }

    /**
     * Each enum value listed maps to its flag column; any other value returns null, unlike the
     * other list methods, which return an empty array.
     */
    public String[] getNewsListByTags(TagType tagType) {
        String tagColumnName = null;

        switch (tagType) {
            case FAETURED: {
                tagColumnName = COL_IS_FEATURED;
                break;
            }
            case POPULAR: {
                tagColumnName = COL_IS_POPULAR;
                break;
            }
            case STICKY: {
                tagColumnName = COL_IS_STICKY;
                break;
            }
            default: {
                return null;
            }
        }

        String query = "SELECT * FROM " + TABLE_NAME + " WHERE " + tagColumnName + "='1'";
        return getListBy(query, null);
    }

    /**
     * Runs one UPDATE per article with no transaction; uids not in the table change nothing. It
     * only sets flags, so replacing a tag set needs clearTag first.
     */
    public void tagArticles(List<Quantapedia> quantapediaList, TagType tagType) {
        String tagColumnName = null;

        switch (tagType) {
            case FAETURED: {
                tagColumnName = COL_IS_FEATURED;
                break;
            }
            case POPULAR: {
                tagColumnName = COL_IS_POPULAR;
                break;
            }
            case STICKY: {
                tagColumnName = COL_IS_STICKY;
                break;
            }
            default: {
                return;
            }
        }

        SQLiteDatabase db = getWritableDatabase();
        for (Quantapedia quantapedia : quantapediaList) {
            db.execSQL("UPDATE " + TABLE_NAME + " SET " + tagColumnName + "='1' WHERE " + COL_UID + "=?;", new Object[]{quantapedia.uid});
        }
        db.close();
    }

    public void clearTag(TagType tagType) {
        String tagColumnName = null;

        switch (tagType) {
            case FAETURED: {
                tagColumnName = COL_IS_FEATURED;
                break;
            }
            case POPULAR: {
                tagColumnName = COL_IS_POPULAR;
                break;
            }
            case STICKY: {
                tagColumnName = COL_IS_STICKY;
                break;
            }
            default: {
                return;
            }
        }

        // Resets only rows currently flagged; other values are left untouched.
        String query = "UPDATE " + TABLE_NAME + " SET " + tagColumnName + "='0' WHERE " + tagColumnName + "='1';";
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL(query);
        db.close();
    }
}

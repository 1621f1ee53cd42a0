/*
 * Key-value store in a two-column SQLite table, reached through a lazily created shared instance.
 * get returns the stored value. For an unknown key it returns null and also inserts that key with
 * a NULL value. update calls get first, so its UPDATE always finds a row. Each synchronized method
 * opens and closes the database within the call.
 */
package bd.quantum.quantapedia.libs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class QuantumPreference extends SQLiteOpenHelper {
    static QuantumPreference instance;

    static String STARTED = "STARTED";
    static String CLOSED = "CLOSED";


    static String DB_NAME = "_control_center";
    static String TABLE_NAME = "_table";

    static String COL_KEY = "_key";
    static String COL_VALUE = "_value";

    enum EVENTS{
        MAIN_ACTIVITY_STARTED,
        MAIN_ACTIVITY_CLOSED
    }

    static QuantumPreference getInstance(Context context){
        if (instance == null)
            instance = new QuantumPreference(context);
        return instance;
    }

    public static String get(Context context, String key) {
            return QuantumPreference.getInstance(context).get(key);
    }

    public static void update(Context context, String key, String value) {
            QuantumPreference.getInstance(context).update(key, value);
    }

    public QuantumPreference(Context context) {
        // The application context keeps the cached instance from holding the caller's Activity.
        super(context.getApplicationContext(), DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // The key column has no unique constraint; through get and update each key is added once,
        // because add runs only when get finds no row.
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" + COL_KEY + " TEXT, " + COL_VALUE + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Any version change discards all stored values, including the Analytics user id.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(sqLiteDatabase);
    }

    /**
     * On a fresh key, e.g. update("UUID", "123ABC"), get first inserts (UUID, NULL) and the UPDATE
     * then sets the value; if duplicate key rows exist, all of them change.
     */
    public synchronized void update(String key, String value) {
        // get() inserts the key row when it does not exist yet
        this.get(key);

        String sql = "UPDATE " + TABLE_NAME + " SET " + COL_VALUE + "=? WHERE " + COL_KEY + "=?";
        SQLiteDatabase ldb = getWritableDatabase();
        ldb.execSQL(sql, new String[]{value, key});
        ldb.close();
    }

    public synchronized String get(String key) {
        String sql = "SELECT * FROM " + TABLE_NAME + " WHERE " + COL_KEY + "= ?";
        SQLiteDatabase ldb = getReadableDatabase();
        Cursor cursor = ldb.rawQuery(sql, new String[]{key});

        // Miss path: the key row is created before returning null, so a later get returns its
        // value (NULL until updated).
        if (cursor.getCount() == 0) {
            cursor.close();
            ldb.close();
            add(key);
            return null;
        } else {
            // Moves from before-first to the first row; with duplicate keys only the first row's
            // value is returned.
            cursor.moveToNext();
            String value = cursor.getString(cursor.getColumnIndex(COL_VALUE));
            cursor.close();
            ldb.close();
            return value;
        }
    }

    public synchronized void add(String key) {
        ContentValues values = new ContentValues();
        values.put(COL_KEY, key);

        SQLiteDatabase ldb = getWritableDatabase();
        ldb.insertOrThrow(TABLE_NAME, null, values);

        ldb.close();
    }
}

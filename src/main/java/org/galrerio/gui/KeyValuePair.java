/*
 * Stores string values under string keys in one two-column SQLite table, reached through a shared
 * instance that beginInstance must create before the static getValue and updateValue are used.
 * Reading a key that has no row inserts a row with a null value and returns null, and update
 * relies on that to have a row to change. Every instance method is synchronized and opens and
 * closes the database itself.
 */
package org.galrerio.gui;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class KeyValuePair extends SQLiteOpenHelper{
    private static String DB_NAME = "key_value_pair.db";

    private static String TABLE_NAME = "_table";

    private static String COL_KEY = "_key";
    private static String COL_VALUE = "_value";

    private static KeyValuePair instance;

    /**
     * Only the first call creates the instance; later calls with another context change nothing.
     */
    public static void beginInstance(Context context){
        if (instance == null){
            instance = new KeyValuePair(context);
        }
    }

    /**
     * Returns null until beginInstance has run, so the static helpers would throw a
     * NullPointerException before then.
     */
    public static KeyValuePair getInstance(){
        return instance;
    }

    public static String getValue(String key){
        return getInstance().get(key);
    }

    public static void updateValue(String key, String value){
        getInstance().update(key, value);
    }




    public KeyValuePair(Context context){
        super(context.getApplicationContext(), DB_NAME,null,1);
    }


    public synchronized void update(String key, String value){
        // Ensures the row for the key exists before updating it
        get(key);
        String m_query = "UPDATE "+ TABLE_NAME +" SET "+COL_VALUE+"=? WHERE "+COL_KEY+"=?";
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL(m_query, new Object[]{value, key});
        db.close();
    }

    public synchronized String get(String key){
        String m_query = "SELECT * FROM "+ TABLE_NAME +" WHERE "+COL_KEY+"= ?";
        String value;
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(m_query, new String[]{key});
        // The read handle is closed before add opens a writable one, and the new row's value
        // column stays null.
        if (cursor.getCount() == 0){
            cursor.close();
            db.close();
            add(key);
            value = null;
        }
        else{
            // Only the first matching row is read.
            cursor.moveToNext();
            value = cursor.getString(cursor.getColumnIndex(COL_VALUE));
            cursor.close();
            db.close();

        }
        return value;
    }

    public synchronized void add(String key){
        ContentValues cv = new ContentValues();
        cv.put(COL_KEY, key);
        SQLiteDatabase db = getWritableDatabase();
        // Throws SQLException when the insert fails, instead of returning -1 as insert does.
        db.insertOrThrow(TABLE_NAME, null, cv);
        db.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db){
        // The key column has no unique constraint; a key stays single only because rows are added
        // through get, which inserts only when none is found.
        String tbl_create = "CREATE TABLE IF NOT EXISTS "+ TABLE_NAME +"("+COL_KEY+" TEXT, "+COL_VALUE+" TEXT)";
        db.execSQL(tbl_create);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
        // An upgrade deletes every stored pair and recreates an empty table.
        String tbl_drop = "DROP TABLE IF EXISTS "+TABLE_NAME;
        db.execSQL(tbl_drop);
        onCreate(db);
    }

}

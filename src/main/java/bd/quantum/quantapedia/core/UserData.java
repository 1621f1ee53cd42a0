/*
 * Stores user collections, and which articles belong to them, in a local SQLite database with two
 * tables. The collections table holds a name, uid, description and imageName, and the map table
 * links a newsId to a collection's uid. Each method opens the database, runs one query or write,
 * and closes it again. readValue and getArray are the shared readers: they return a column from
 * the first row or from every row. initialize seeds two default collections when none exist.
 */
package bd.quantum.quantapedia.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.UUID;

public class UserData extends SQLiteOpenHelper {

    /**
     * onUpgrade does nothing, so raising this number alone leaves existing tables unchanged.
     */
    public static final int DB_VERSION = 1;
    public static final String DB_NAME = "android_quantapedia.data";

    public UserData(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * True when any map row holds this article, in any collection.
     */
    public boolean isExists(String newsId) {
        String sql = "select id from map where newsId = ?";
        String[] args = {newsId};

        String id = readValue(sql, args, "id");

        return id != null;
    }

    /**
     * Returns the named column of the first row only; null when there are no rows or the column is
     * null.
     */
    private String readValue(String sql, String[] args, String field) {
        String value = null;

        SQLiteDatabase database = this.getReadableDatabase();

        Cursor cursor = database.rawQuery(sql, args);

        if (cursor.moveToFirst()) {
            value = cursor.getString(cursor.getColumnIndex(field));
        }

        cursor.close();
        database.close();
        return value;
    }

    private String[] getArray(String sql, String[] args, String field) {

        SQLiteDatabase database = this.getReadableDatabase();

        Cursor cursor = database.rawQuery(sql, args);

        // Sized from the row count, so no rows gives an empty array, not null.
        String[] array = new String[cursor.getCount()];
        int count = 0;
        if (cursor.moveToFirst()) {
            do {
                array[count++] = cursor.getString(cursor.getColumnIndex(field));
            } while (cursor.moveToNext());
        }
        cursor.close();
        database.close();

        return array;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // "if not exists" keeps a repeat run from failing on tables that are already there.
        db.execSQL("create table if not exists collections(id integer not null primary key autoincrement, name text, uid text, description text, imageName text)");
        db.execSQL("create table if not exists map(id integer not null primary key autoincrement, newsId text,collectionId text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }


    public String[] getUidArray() {
        return getArray("select uid from collections", null, "uid");
    }

    public String[] getNewsIdArray(String collectionUid) {
        return getArray("select newsId from map where collectionId = ?",
                new String[]{collectionUid},
                "newsId");
    }

    public void initialize() {
        String[] uidArray = getUidArray();

        // Seeds only when the collections table is empty, so repeat calls add nothing once any
        // collection exists.
        if (uidArray.length == 0) {
            // A random UUID becomes the collection's uid, the value map rows store as
            // collectionId.
            XCollection defaultCollection = new XCollection(UUID.randomUUID().toString());
            defaultCollection.setName("Favorite");
            defaultCollection.setDescription("Articles I loved!");
            add(defaultCollection);

            XCollection inspiring = new XCollection(UUID.randomUUID().toString());
            inspiring.setName("Inspiring");
            inspiring.setDescription("Inspiring, Motivational, articles which keeps up with the vibrations!");
            add(inspiring);
        }
    }

    /**
     * The uid has no unique constraint, so adding the same collection twice makes two rows, and
     * getCollection returns the first one.
     */
    public void add(XCollection xCollection) {
        ContentValues contentValues = new ContentValues();

        contentValues.put("name", xCollection.getName());
        contentValues.put("description", xCollection.getDescription());
        contentValues.put("imageName", xCollection.getImageName());
        contentValues.put("uid", xCollection.getUid());

        SQLiteDatabase database = this.getWritableDatabase();

        database.insert("collections", null, contentValues);

        database.close();

    }

    /**
     * No check for an existing pair, so a repeat call stores a duplicate row; isExists can be
     * checked first.
     */
    public void addToMap(String collectionUID, String newsID) {
        ContentValues contentValues = new ContentValues();

        contentValues.put("collectionId", collectionUID);
        contentValues.put("newsId", newsID);

        SQLiteDatabase database = this.getWritableDatabase();

        database.insert("map", null, contentValues);

        database.close();
    }

    /**
     * Deletes every map row for this article, across all collections.
     */
    public void removeFromMap(String ID) {
        String sql = "delete from map where newsId = ?";

        String[] args = {ID};

        SQLiteDatabase database = this.getWritableDatabase();

        database.execSQL(sql, args);

        database.close();
    }

    /**
     * limit 1 returns one article of the collection, or null when it is empty.
     */
    public synchronized String getFirstNewsId(String collectionId) {
        String sql = "select newsId from map where collectionId = ? limit 1";
        String[] args = {collectionId};
        return readValue(sql, args, "newsId");
    }

    /**
     * If the article sits in several collections, only the first matching row's collection is
     * returned.
     */
    public String getCollectionId(String newsId) {
        String sql = "select collectionId from map where newsId = ?";
        String[] args = {newsId};

        return readValue(sql, args, "collectionId");
    }


    public XCollection getCollection(String uid) {
        String sql = "select * from collections where uid = ?";
        String[] args = {uid};

        return getCollection(sql, args);
    }

    /**
     * Shared by the public lookup; it maps the first matching row and returns null when no row
     * matches.
     */
    private XCollection getCollection(String sql, String[] args) {
        XCollection value = null;

        SQLiteDatabase database = this.getReadableDatabase();

        Cursor cursor = database.rawQuery(sql, args);

        if (cursor.moveToFirst()) {
            value = getCollection(cursor);
        }

        cursor.close();
        database.close();

        return value;
    }

    /**
     * Reads the columns by name, so it works with "select *" whatever the column order.
     */
    private XCollection getCollection(Cursor cursor) {
        String name = cursor.getString(cursor.getColumnIndex("name"));
        String des = cursor.getString(cursor.getColumnIndex("description"));
        String imageName = cursor.getString(cursor.getColumnIndex("imageName"));
        String uid = cursor.getString(cursor.getColumnIndex("uid"));

        XCollection collection = new XCollection(uid);
        collection.setName(name);
        collection.setDescription(des);
        collection.setImageName(imageName);

        return collection;
    }

    /**
     * Rows are matched by uid, and the uid itself is never changed; every row with that uid gets
     * the new name, description and imageName.
     */
    public void update(XCollection xCollection) {
        ContentValues contentValues = new ContentValues();

        contentValues.put("name", xCollection.getName());
        contentValues.put("description", xCollection.getDescription());
        contentValues.put("imageName", xCollection.getImageName());

        String selection = "uid = ?";
        String[] whereArgs = {xCollection.getUid()};

        SQLiteDatabase database = this.getWritableDatabase();

        database.update("collections", contentValues, selection, whereArgs);

        database.close();
    }
}

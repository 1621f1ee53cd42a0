/*
 * Runs a background pass that logs the main table's row count and trims the app cache directory
 * toward a 20 MB ceiling by deleting its least recently modified entries first. optimize() starts
 * an AsyncTask whose doInBackground creates the DataManager and FileCache fields and only then
 * calls the two steps, so those steps rely on that order. The total size is measured recursively
 * by folderSize, but only the directory's direct children are sorted and considered for deletion.
 */
package bd.quantum.quantapedia.core;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import bd.quantum.quantapedia.libs.Memory;

import java.io.File;
import java.util.Arrays;

public class CacheOptimizer {
    private static final String TAG = "CacheOptimizer";
    private Context context;
    private DataManager dataManager;
    private FileCache fileCache;
    private static final int MAX_ROW_COUNT = 2000;
    /**
     * Compared against the size in whole megabytes, rounded down.
     */
    private static final int MAX_IMAGE_MEMORY_MB = 20;

    public CacheOptimizer(Context context) {
        this.context = context;
    }

    public void optimize() {
        new BackgroundWorker().execute();
    }

    private class BackgroundWorker extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // Both helpers are created on the worker thread just before the steps that read them.
            dataManager = new DataManager(context);
            fileCache = new FileCache(context);

            optimizeDatabase();
            optimizeImageCache();

            return null;
        }
    }

    /**
     * Counts and logs the rows of the main table; nothing is removed here.
     */
    private void optimizeDatabase() {
        SQLiteDatabase db = dataManager.getReadableDatabase();
        String query = "select count(*) as count from " + DataManager.TABLE_NAME;
        Cursor cursor = db.rawQuery(query, null);
        int rowCount = 0;
        if (cursor.moveToFirst()) {
            rowCount = cursor.getInt(cursor.getColumnIndex("count"));
        }
        cursor.close();
        db.close();
        Log.d(TAG, "DB ROW : " + rowCount);
    }

    private void optimizeImageCache() {
        String cacheDir = fileCache.getImageCachePath();
        File dir = new File(cacheDir);
        long currentSize = folderSize(dir);
        // Integer division truncates, so 20.9 MB becomes 20 and still triggers trimming, while
        // 19.99 MB becomes 19 and returns early.
        int currentSizeMb = (int)(currentSize/(1024 * 1024));
        Log.d(TAG, "Cache Dir : " + cacheDir);
        Log.d(TAG, "Cache Size : " + currentSizeMb + "mb (" + currentSize + ")");

        File[] files = dir.listFiles();
        Log.d(TAG, "File Count : " + files.length);

        try {
            Log.d(TAG, "Array Size : " + Memory.sizeOf(files));
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        if(currentSizeMb < MAX_IMAGE_MEMORY_MB) {
            return;
        }

        Pair[] pairs = new Pair[files.length];

        for(int i = 0; i < files.length; i++) {
            pairs[i] = new Pair(files[i]);
        }

        // oldest files first
        Arrays.sort(pairs);

        // The limit is computed in int as 20,971,520 bytes; a 25 MB directory gives an excess of
        // 5,242,880 bytes.
        long excessSize = currentSize - MAX_IMAGE_MEMORY_MB * 1024 * 1024;
        int filesToRemove = 0;
        Log.d(TAG, "Excess Size : " + excessSize);
        // Copies the sorted order back into files and counts the oldest prefix whose lengths cover
        // the excess, so the last counted file may overshoot. With a 3 MB excess and oldest files
        // of 2 MB and 2 MB, two are removed.
        for(int i = 0; i < files.length; i++) {
            files[i] = pairs[i].file;

            if(excessSize > 0){
                excessSize -= files[i].length();
                filesToRemove++;
            }
        }

        // Deletes exactly the counted oldest entries; a failed delete is only logged and not
        // retried.
        for(int i =0; i < filesToRemove; i++) {
            boolean deleted = files[i].delete();
            Log.d(TAG, files[i].getName() + " : delete status " + deleted);
        }

        Log.d(TAG, "Files To Remove (Sum): " + filesToRemove);

    }

    /**
     * Adds file lengths and recurses into every subdirectory.
     */
    public static long folderSize(File directory) {
        long length = 0;
        for (File file : directory.listFiles()) {
            if (file.isFile())
                length += file.length();
            else
                length += folderSize(file);
        }
        return length;
    }

    /**
     * Holds each file's modification time, read once at construction, so the sort compares fixed
     * keys.
     */
    private class Pair implements Comparable<Pair> {
        public File file;
        public long time;

        public Pair(File file) {
            this.file = file;
            time = file.lastModified();
        }

        @Override
        public int compareTo(Pair o) {
            long u = o.time;
            // Compares explicitly rather than subtracting, which avoids overflow when narrowing a
            // long difference to int; equal times compare as 0 and stay in listing order because
            // object sorting is stable.
            return time < u ? -1 : time == u ? 0 : 1;
        }
    }
}

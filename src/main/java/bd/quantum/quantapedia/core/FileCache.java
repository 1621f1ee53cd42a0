/*
 * Resolves the app's internal cache directory once at construction and returns its absolute path
 * as the image cache location.
 */
package bd.quantum.quantapedia.core;

import android.content.Context;

public class FileCache {

    private Context context;
    private String DIR;

    public FileCache(Context context) {
        this.context = context;
        DIR = context.getCacheDir().getAbsolutePath();
    }

    public String getImageCachePath() {
        return DIR;
    }
}

package org.galrerio.gui;

import android.content.Context;

/**
 * File caching utility
 */
public class FileCache {
    private Context context;
    /* File storing directory */
    private String DIR;

    /**
     * Constructor
     *
     * @param context
     *              Android context
     */
    public FileCache(Context context){
        this.context = context;
        this.DIR = context.getCacheDir().getAbsolutePath();
    }

    /**
     * The app's internal cache directory, which the system may clear when storage runs low.
     */
    public String getImageCachePath() {
        return this.DIR;
    }
}

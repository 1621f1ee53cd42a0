/*
 * Keeps decoded bitmaps in a least-recently-used memory cache whose capacity and entry sizes are
 * counted in kilobytes. It keys each bitmap by URL plus the view's height and width from an
 * ImageCache property bundle, so one URL can be held at several sizes.
 */
package org.galrerio.gui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.LruCache;

import org.galrerio.gui.img.ImageCache;

public class XLruCache extends LruCache<String,Bitmap> {
    public XLruCache(int maxKbytes){
        super(maxKbytes);
    }

    @Override
    protected int sizeOf(String key, Bitmap value){
        // Integer division: a 400x300 ARGB_8888 bitmap of 480000 bytes counts as 468, and one
        // under 1024 bytes counts as 0.
        return (value.getByteCount()/1024);
    }

    public void putWithSize(Bitmap value, Bundle sizeBundle){
        String url = sizeBundle.getString(ImageCache.KEY_URL);
        int height = sizeBundle.getInt(ImageCache.KEY_VIEW_HEIGHT);
        int width = sizeBundle.getInt(ImageCache.KEY_VIEW_WIDTH);
        // For URL "u", height 300 and width 200 the key is "u_300x200".
        String key = url+"_"+height+"x"+width;
        put(key,value);
    }

    public Bitmap getWithSize(Bundle sizeBundle){
        String url = sizeBundle.getString(ImageCache.KEY_URL);
        int height = sizeBundle.getInt(ImageCache.KEY_VIEW_HEIGHT);
        int width = sizeBundle.getInt(ImageCache.KEY_VIEW_WIDTH);
        String key = url+"_"+height+"x"+width;
        return get(key);
    }
}

package bd.quantum.quantapedia.core;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.LruCache;

/**
 * Bitmap LRU cache whose capacity and entry sizes are both in kilobytes.
 */
public class XLruCache extends LruCache<String, Bitmap> {

    public XLruCache(int maxSize) {
        super(maxSize);
    }

    public void putWithSize(Bitmap bitmap, Bundle bundle) {
        final String url = bundle.getString(ImageCache.KEY_URL);
        final int height = bundle.getInt(ImageCache.KEY_VIEW_HEIGHT);
        final int width = bundle.getInt(ImageCache.KEY_VIEW_WIDTH);
        // Key is the URL, "_", height, "x", then width, so no two sizes share a key. getWithSize
        // must build it in the same order.
        String key = url + "_" + height + "x" + width;

        this.put(key, bitmap);
    }

    public Bitmap getWithSize(Bundle bundle) {
        final String url = bundle.getString(ImageCache.KEY_URL);
        final int height = bundle.getInt(ImageCache.KEY_VIEW_HEIGHT);
        final int width = bundle.getInt(ImageCache.KEY_VIEW_WIDTH);

        String key = url + "_" + height + "x" + width;

        return this.get(key);
    }

    //Measures each cached bitmap in kilobytes, matching the unit of the cache size
    @Override
    protected int sizeOf(String key, Bitmap value) {
        // Integer division counts bitmaps under 1 KB as 0. Example: 350x250 ARGB_8888 is 350000
        // bytes, counted as 341.
        return value.getByteCount() / 1024;
    }
}

/*
 * Loads images into ImageViews through a memory cache, a file cache in the app cache directory and
 * a network download, driven by a Bundle of KEY_ values: url, target width and height, an image
 * type and an optional blur radius. display first asks the memory cache by bundle. On a miss, a
 * SetImageTask reads or downloads the file on a background thread, scales it to fit the requested
 * size and, unless blur was asked for, stores it in memory. getInstance hands out one shared
 * instance, whose public cache AbsArticleDetailActivity also uses, keyed there by raw url.
 */
package org.galrerio.gui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import jp.wasabeef.blurry.Blurry;

public class ImageCache {

    public static final String KEY_URL = "_key_url";
    public static final String KEY_BLUR_RADIUS = "_key_blur_radius";
    public static final String KEY_VIEW_WIDTH = "_key_view_width";
    public static final String KEY_VIEW_HEIGHT = "_key_view_height";
    public static final String KEY_IMAGE_TYPE = "_key_image_type";
    public static final String TYPE_250 = "_250_";
    public static final String TYPE_400 = "_400_";

    private static ImageCache instance;
    private static final String TAG = "ImageCache";
    /**
     * Public so other classes use it directly. display goes through getWithSize and putWithSize
     * with a bundle, while AbsArticleDetailActivity uses get and put with the url.
     */
    public XLruCache cache;
    private FileCache fileCache;

    /**
     * Creates the instance on the first call; every later call returns the same one.
     */
    public static ImageCache getInstance() {
        if (instance == null) {
            instance = new ImageCache();
        }
        return instance;
    }

    public ImageCache() {
        // Maximum heap size in kilobytes
        final int memClass = (int) (Runtime.getRuntime().maxMemory() / 1024);
        // Use 1/8th of available memory for this memory cache.
        final int cacheSize = memClass / 8;
        // For example, a 256 MB heap gives 262144 KB and a cache size of 32768.
        cache = new XLruCache(cacheSize);
    }

    private void clean_up() {
        cache.evictAll();
    }

    /**
     * The FileCache is made from the first view's context and kept. A memory hit sets the bitmap
     * at once; otherwise a task loads it and sets it later. The empty string passed to execute is
     * not read.
     */
    public void display(ImageView iv, Bundle arguments) {
        if (fileCache == null) {
            fileCache = new FileCache(iv.getContext());
        }
        Bitmap bm = cache.getWithSize(arguments);
        if (bm != null) {
            iv.setImageBitmap(bm);
        } else {
            new SetImageTask(iv, arguments).execute("");
        }
    }

    /**
     * bmp is written in doInBackground and read in onPostExecute, which AsyncTask runs after it,
     * so it holds the result there.
     */
    private class SetImageTask extends AsyncTask<String, Void, Integer> {
        private ImageView imageview;
        private Bitmap bmp;
        private Bundle bundle;

        public SetImageTask(ImageView img, Bundle bundle) {
            this.imageview = img;
            this.bundle = bundle;
        }

        private String getFileAbsolutePath() {
            String url = bundle.getString(KEY_URL);
            String filename = Uri.encode(url);
            String type = bundle.getString(KEY_IMAGE_TYPE);
            // The whole url is encoded into the name. For example, "_250_", height 300, width 200
            // and http://h/a.jpg give "_250_300x200_http%3A%2F%2Fh%2Fa.jpg". A missing int key
            // counts as 0 and a missing type as "null".
            String wh = "" + bundle.getInt(KEY_VIEW_HEIGHT) + "x" + bundle.getInt(KEY_VIEW_WIDTH) + "_";
            return fileCache.getImageCachePath() + "/" + type + wh + filename;
        }

        @Override
        protected Integer doInBackground(String... params) {
            try {
                // Disk first, then the network; both paths return the bitmap already scaled to the
                // requested size.
                bmp = getBitmapFromStorage(getFileAbsolutePath());
                if (bmp == null) {
                    bmp = getBitmapFromURL();
                }
                if (bmp == null) {
                    return 0;
                }

                // A blurred request is not stored in memory. The bitmap stored is always the
                // unblurred scaled one, and the blur is added only on the view.
                boolean hasBlur = bundle.containsKey(KEY_BLUR_RADIUS);
                if (!hasBlur)
                    cache.putWithSize(bmp, bundle);
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
            return 1;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // 1 means bmp is set; on 0 the view is left as it was.
            if (result == 1)
                if (imageview != null) {
                    if (bundle.containsKey(KEY_BLUR_RADIUS)) {
                        // Blurry draws the blurred bitmap with a half-transparent black over it,
                        // alpha 126 of 255.
                        Blurry.with(imageview.getContext())
                                .radius(bundle.getInt(KEY_BLUR_RADIUS))
                                .color(Color.argb(126, 0, 0, 0))
                                .async()
                                .from(bmp)
                                .into(imageview);
                    } else {
                        imageview.setImageBitmap(bmp);
                    }
                }
            super.onPostExecute(result);
        }

        //Get bitmap from storage
        private Bitmap getBitmapFromStorage(String path) {
            File photo = new File(path);
            if (photo.exists()) {
                // A width or height of 0, which is also what a missing key gives, falls back to
                // the bitmap's own size. ScaleToFit.CENTER scales by the smaller ratio so the
                // whole image fits, growing smaller images too: a 400 x 300 file with 200 x 200
                // asked for becomes 200 x 150, and so does the same file with width 0 and height
                // 150. The file itself stays at full size.
                int actual_w = bundle.getInt(KEY_VIEW_WIDTH);
                int actual_h = bundle.getInt(KEY_VIEW_HEIGHT);
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                Matrix m = new Matrix();
                if (actual_w == 0)
                    actual_w = bitmap.getWidth();
                if (actual_h == 0)
                    actual_h = bitmap.getHeight();
                m.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), new RectF(0, 0, actual_w, actual_h), Matrix.ScaleToFit.CENTER);
                return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
            } else {
                return null;
            }
        }

        //Get bitmap from server URL
        private Bitmap getBitmapFromURL() {
            // The file takes its name from getFileAbsolutePath, so the same url asked for at
            // another type or size is downloaded and stored again. The result is read back through
            // getBitmapFromStorage so it comes out scaled; an IOException gives null.
            Bitmap result = null;
            try {
                String link = bundle.getString(KEY_URL);
                URL url = new URL(link);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                String path = getFileAbsolutePath();
                File directory = new File(fileCache.getImageCachePath());
                if (!directory.exists()) {
                    directory.mkdirs();
                }
                File photo = new File(path + ".part");
                if (!photo.exists()) {
                    photo.createNewFile();
                }
                OutputStream output = new FileOutputStream(photo);
                Log.d(TAG, "Output : " + link);
                byte[] buffer = new byte[4096];
                int bytes;
                while ((bytes = input.read(buffer)) != -1) {
                    output.write(buffer, 0, bytes);
                    output.flush();
                }
                input.close();
                output.close();
                // Only a complete download takes the cache name, so a dropped one is fetched again.
                photo.renameTo(new File(path));
                result = getBitmapFromStorage(path);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return result;
        }
    }
}

/*
 * Shows a network image in an ImageView at the view's size, backed by a memory cache and an
 * on-disk file cache. display serves a memory hit at once; otherwise an AsyncTask reads the scaled
 * file from disk or downloads it, saves it and decodes it from disk. Unblurred results go into the
 * memory cache and are set on the view on the UI thread, while blurred ones are never cached and
 * are blurred with Blurry each time. The file cache is built from the first displayed view's
 * context and is shared by every task.
 */
package org.galrerio.gui.img;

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

import org.galrerio.gui.FileCache;
import org.galrerio.gui.XLruCache;

/**
 * Memory and disk cache
 */
public class ImageCache {

    private static final String TAG = "ImageCache";

    /**
     * Bundle keys shared with XLruCache and ImageLoader: url, height and width form the memory
     * key, and the image type joins them in the disk file name.
     */
    public static final String KEY_VIEW_HEIGHT = "_key_view_height";
    public static final String KEY_VIEW_WIDTH = "_key_view_width";
    public static final String KEY_IMAGE_TYPE = "_key_image_type";
    public static final String KEY_BLUR_RADIUS = "_key_blur_radius";
    public static final String KEY_URL = "_key_url";
    public static final String TYPE_400 = "_400_";
    public static final String TYPE_250 = "_250_";

    private static ImageCache instance;


    public XLruCache cache;
    private FileCache fileCache;

    public static ImageCache getInstance(){
        if (instance == null){
            instance = new ImageCache();
        }
        return instance;
    }

    public ImageCache(){
        // Converts the heap limit from bytes to KB and gives the cache an eighth; a 256 MB limit
        // gives 262144 KB and a 32768 KB cache.
        int mem = (int)(Runtime.getRuntime().maxMemory()/1024);
        int maxSizeCache = mem / 8;

        cache = new XLruCache(maxSizeCache);
    }

    private void clean_up(){
        cache.evictAll();
    }

    public void display(ImageView imageView, Bundle imageProps){
        // Created lazily because a Context is only available here; SetImageTask reads this field
        // for its cache directory.
        if (fileCache == null){
            fileCache = new FileCache(imageView.getContext());
        }
        // Bundles with a blur radius never hit here, since blurred images are not stored in the
        // memory cache.
        Bitmap b = cache.getWithSize(imageProps);
        if (b != null){
            imageView.setImageBitmap(b);
        }
        else{
            SetImageTask set = new SetImageTask(imageView, imageProps);
            // The string argument is not read by doInBackground.
            set.execute("");
        }
    }


    /**
     * Carries the view, the bundle and the decoded bitmap from the background thread to
     * onPostExecute.
     */
    private class SetImageTask extends AsyncTask<String,Void,Integer>{
        private ImageView imageview;
        private Bitmap bmp;
        private Bundle bundle;


        public SetImageTask(ImageView imageview, Bundle bundle){
            this.imageview = imageview;
            this.bundle = bundle;
        }

        /**
         * File name is type, height, width, then the encoded url. For "_400_", 300, 200 and
         * "http://h/a.jpg" it is "_400_300x200_http%3A%2F%2Fh%2Fa.jpg".
         */
        private String getFileAbsolutePath(){
            String url = bundle.getString(KEY_URL);
            String filename = Uri.encode(url);
            String image_type = bundle.getString(KEY_IMAGE_TYPE);
            String dimensions = "" + bundle.getInt(KEY_VIEW_HEIGHT) + "x" + bundle.getInt(KEY_VIEW_WIDTH) + "_";
            return fileCache.getImageCachePath() + "/" + image_type+dimensions+filename;
        }

        @Override
        protected Integer doInBackground(String... strings) {
            try {
                bmp = getBitmapFromStorage(getFileAbsolutePath());
                if (bmp == null){
                    bmp = getBitmapFromURL();
                }

                // Status 0 leaves the view unchanged.
                if (bmp == null) return 0;

                // Blurred images are not kept in the memory cache
                if (!bundle.containsKey(KEY_BLUR_RADIUS)){
                    cache.putWithSize(bmp,bundle);
                }
            }
            catch (Exception e){
                e.printStackTrace();
                return 0;
            }
            return  1;
        }

        @Override
        protected void onPostExecute(Integer status){
            if (status == 1 && imageview != null){


                if (bundle.containsKey(KEY_BLUR_RADIUS)){

                    // Blurs with the bundle's radius and overlays black at alpha 126 of 255.
                    Blurry.with(imageview.getContext()).radius(bundle.getInt(KEY_BLUR_RADIUS)).color(Color.argb(126,0,0,0)).async().from(bmp).into(imageview);
                }
                else{
                    imageview.setImageBitmap(bmp);
                }
            }
            super.onPostExecute(status);
        }

        private Bitmap getBitmapFromStorage(String absoluteFilePath){
            File f = new File(absoluteFilePath);
            if (f.exists()){
                int width = bundle.getInt(KEY_VIEW_WIDTH);
                int height = bundle.getInt(KEY_VIEW_HEIGHT);
                Bitmap bitMap =  BitmapFactory.decodeFile(absoluteFilePath);
                Matrix m = new Matrix();
                // An unmeasured axis of 0 falls back to the source size: source 800x600 with width
                // 400 and height 0 gives a 400x600 target, and CENTER scales uniformly by min(0.5,
                // 1.0) to 400x300.
                int intWidth = (width == 0) ? bitMap.getWidth(): width;
                int intHeight = (height == 0) ? bitMap.getHeight(): height;

                m.setRectToRect
                        (
                                new RectF(0, 0, bitMap.getWidth(), bitMap.getHeight()),
                                new RectF(0, 0, intWidth, intHeight),
                                Matrix.ScaleToFit.CENTER
                        );
                // Applies the scale matrix to the whole source with bilinear filtering.
                return Bitmap.createBitmap(bitMap, 0, 0, bitMap.getWidth(), bitMap.getHeight(), m, true);
            }
            return null;

        }

        private Bitmap getBitmapFromURL(){

            try{

                String url = bundle.getString(KEY_URL);

                URL src = new URL(url);
                HttpURLConnection con = (HttpURLConnection) src.openConnection();
                con.setDoInput(true);
                con.connect();

                InputStream is = con.getInputStream();


                String absoluteFilePath = getFileAbsolutePath();
                File cacheDir = new File(fileCache.getImageCachePath());
                if (!cacheDir.exists()){
                    cacheDir.mkdirs();
                }
                // Writes to a ".part" file so an unfinished download never sits at the name
                // getBitmapFromStorage checks.
                File out = new File(absoluteFilePath + ".part");
                if (!out.exists()){
                    out.createNewFile();
                }
                OutputStream os = new FileOutputStream(out);

                Log.d(TAG, "Output : " + url);
                byte[] buffer = new byte[4096];
                int len = 0;
                // Copies the stream in 4096-byte chunks until read returns -1.
                while ((len = is.read(buffer)) != -1){
                    os.write(buffer, 0, len);
                    os.flush();
                }

                is.close();
                os.close();
                // Only a complete download takes the cache name, so a dropped one is fetched again.
                out.renameTo(new File(absoluteFilePath));
                // Decodes from the saved file so downloads are scaled exactly like disk hits.
                return getBitmapFromStorage(absoluteFilePath);
            }
            catch (IOException e){
                e.printStackTrace();
                // Any I/O failure returns null, which doInBackground turns into status 0.
                return null;
            }
        }
    }
}

/*
 * Shows a remote image in an ImageView at a requested size. It checks an in-memory bitmap LRU
 * first, then a file on disk, and last downloads a copy cropped by the server. display() sets a
 * memory hit at once; on a miss it starts SetImageTask. In the background that task tries the disk
 * file, which is named from the type, size and URL file name, or else downloads, renames and
 * decodes the file, scaling it to the view. On the UI thread the bitmap is set directly, or
 * blurred with a dark tint when the bundle carries a blur radius.
 */
package bd.quantum.quantapedia.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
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


    /**
     * Bundle keys shared by display(), SetImageTask and XLruCache; a missing int key reads as 0.
     */
    public static final String KEY_VIEW_WIDTH = "_key_view_width";
    public static final String KEY_VIEW_HEIGHT = "_key_view_height";
    public static final String KEY_URL = "_key_url";
    public static final String KEY_IMAGE_TYPE = "_key_image_type";
    public static final String KEY_BLUR_RADIUS = "_key_blur_radius";
    /**
     * Values for KEY_IMAGE_TYPE; each is put in front of the disk file name, so the same image
     * fetched under different types gets separate files.
     */
    public static final String TYPE_250 = "_250_";
    public static final String TYPE_400 = "_400_";

    private static final String TAG = "ImageCache";
    /**
     * Memory LRU whose size is counted in kilobytes, because XLruCache.sizeOf returns KB.
     */
    public XLruCache cache;
    private FileCache fileCache;

    private static ImageCache instance;


    /**
     * One shared instance, created lazily, so every caller shares one memory cache.
     */
    public static ImageCache getInstance(){
        if(instance == null){
            instance = new ImageCache();
        }
        return instance;
    }

    public ImageCache() {
        //Get the maximum available memory
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

        //Use only eighth of the total memory
        final int cacheSize = maxMemory / 8;

        cache = new XLruCache(cacheSize);
    }

    private void clean_up(){
        cache.evictAll();
    }

    /**
     * Display image on the provided view
     *
     * @param imageview
     * @param bundle    bundle should have the following fields (KEY_VIEW_WIDTH [view width], KEY_VIEW_HEIGHT [view height], KEY_URL [image url])
     */
    public void display(ImageView imageview, Bundle bundle) {

        // The file cache is built from the first view's context and reused by every later task.
        if (fileCache == null) fileCache = new FileCache(imageview.getContext());

        //from cache
        Bitmap imageOnCache = cache.getWithSize(bundle);
        // A hit needs the same URL, height and width; the same URL at another size is a miss.
        if (imageOnCache != null) {
            imageview.setImageBitmap(imageOnCache);
        } else {
            new SetImageTask(imageview, bundle).execute("");
        }
    }

    /**
     * Loads one image off the UI thread; doInBackground returns 1 on success and 0 on failure, and
     * bmp carries the bitmap from the background step to onPostExecute.
     */
    private class SetImageTask extends AsyncTask<String, Void, Integer> {
        private ImageView imageview;
        private Bundle bundle;
        private Bitmap bmp;

        public SetImageTask(ImageView imageview, Bundle bundle) {
            this.imageview = imageview;
            this.bundle = bundle;
        }

        /**
         * Example: URL ending "/a.jpg", type "_250_", height 250, width 350 gives "<cache
         * path>/_250_250x350_a.jpg". Height comes before width.
         */
        private String getFileAbsolutePath(){
            final String url = bundle.getString(KEY_URL);

            // With no '/' in the URL, lastIndexOf gives -1, so the whole URL is used as the file
            // name.
            String fileName = url.substring(url.lastIndexOf('/') + 1);

            String typeOfImage = bundle.getString(KEY_IMAGE_TYPE);

            String imageSize = "";
            imageSize += bundle.getInt(KEY_VIEW_HEIGHT);
            imageSize += "x" + bundle.getInt(KEY_VIEW_WIDTH) + "_";

            return fileCache.getImageCachePath() + "/" + typeOfImage + imageSize + fileName;
        }

        @Override
        protected Integer doInBackground(String... params) {
            try {

                // Disk comes before network, so a file saved by an earlier download is reused even
                // after the memory cache has evicted the bitmap.
                bmp = getBitmapFromStorage(getFileAbsolutePath());

                if(bmp == null)
                    bmp = getBitmapFromURL();

                if(bmp == null) return 0;

                // Requests with a blur radius are not put in memory, so they go back to disk on
                // every display call.
                if(!bundle.containsKey(KEY_BLUR_RADIUS)) cache.putWithSize(bmp, bundle);

            } catch (Exception ex) {
                ex.printStackTrace();
                return 0;
            }

            return 1;
        }

        @Override
        protected void onPostExecute(Integer actionType) {

            // Only result 1 changes the view; on 0 nothing is drawn.
            switch (actionType) {
                case 1:
                    if(imageview != null)
                        if(bundle.containsKey(KEY_BLUR_RADIUS)){
                            // Blurs off the UI thread and lays a black tint at alpha 126 of 255
                            // over the image.
                            Blurry.with(imageview.getContext()).radius(bundle.getInt(KEY_BLUR_RADIUS)).color(Color.argb(126, 0, 0, 0)).async().from(bmp).into(imageview);
                        }else
                            imageview.setImageBitmap(bmp);
                    break;

            }

            super.onPostExecute(actionType);
        }

        /**
         * Decodes the file and scales it with the aspect kept to fit inside the view size; returns
         * null when no file exists.
         */
        private Bitmap getBitmapFromStorage(String fileLoc){
            final int viewWidth = bundle.getInt(KEY_VIEW_WIDTH);
            final int viewHeight = bundle.getInt(KEY_VIEW_HEIGHT);

            if(new File(fileLoc).exists()) {
                Bitmap tmpBmp = BitmapFactory.decodeFile(fileLoc);

                Matrix matrix = new Matrix();

                // A size of 0 (view not measured yet, or key missing) falls back to the bitmap's
                // own size, so that axis scales by 1.
                int vW = (viewWidth != 0) ? viewWidth : tmpBmp.getWidth();
                int vH = (viewHeight != 0) ? viewHeight : tmpBmp.getHeight();

                RectF src = new RectF(0, 0, tmpBmp.getWidth(), tmpBmp.getHeight());
                RectF dest = new RectF(0, 0, vW, vH);
                // CENTER uses the smaller ratio. Example: a 700x400 bitmap for a 350x250 view
                // gives min(0.5, 0.625) = 0.5, so the result is 350x200.
                matrix.setRectToRect(src, dest, Matrix.ScaleToFit.CENTER);

                return Bitmap.createBitmap(tmpBmp, 0, 0, tmpBmp.getWidth(), tmpBmp.getHeight(), matrix, true);
            }

            return null;
        }

        private Bitmap getBitmapFromURL() {
            try {
                final String url = bundle.getString(KEY_URL);

                String fileName = url.substring(url.lastIndexOf('/') + 1);
                // Only the file name comes from KEY_URL; the path asks the server for a crop of
                // width then height, while the disk name lists height first.
                String requestImagePath = Quantapedia.MEDIA_URL + "/crop/" + bundle.getInt(KEY_VIEW_WIDTH) + "/" + bundle.getInt(KEY_VIEW_HEIGHT) + "/media/image/quantapedia/";

                URL imageUrl = new URL(requestImagePath + fileName);
                HttpURLConnection connection = (HttpURLConnection) imageUrl.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream inputStream = connection.getInputStream();

                final String fileLoc = getFileAbsolutePath();

                File dir = new File(fileCache.getImageCachePath());
                if (!dir.exists()) dir.mkdirs();
                File fileLocTmp = new File(fileLoc + ".part");
                if (!fileLocTmp.exists()) fileLocTmp.createNewFile();

                OutputStream tmpOutputStream = new FileOutputStream(fileLocTmp);

                Log.d(TAG, "Output : " + requestImagePath + fileName);

                byte[] buffer = new byte[4 * 1024];
                int bytesRead;
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    tmpOutputStream.write(buffer, 0, bytesRead);
                    tmpOutputStream.flush();
                }

                inputStream.close();
                tmpOutputStream.close();
                // Only a complete download takes the cache name, so a dropped one is fetched again.
                fileLocTmp.renameTo(new File(fileLoc));

                // Reads the saved file back so a fresh download is scaled the same way as a disk
                // hit.
                return getBitmapFromStorage(fileLoc);

            } catch (IOException ex) {
                ex.printStackTrace();
            }
            return null;
        }
    }
}

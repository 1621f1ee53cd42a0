/*
 * Shows one article. A subclass supplies the title, subtitle, HTML body, header image url,
 * category, collection state and typeface through the abstract methods, and this base class binds
 * them into the layout and toolbar menu. onCreate runs onInitData before any of those getters are
 * read, then bindActivity, then populateContents. Images inside the body HTML come through
 * getDrawable, which returns a placeholder at once. A LoadImage task then fills it from the shared
 * ImageCache memory cache, a file in the app cache directory, or the network. The body text size
 * is kept across launches in KeyValuePair under KEY_TEXT_SIZE.
 */
package org.galrerio.gui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.galrerio.gui.img.ImageLoader;
import org.galrerio.gui.img.ImageUrlCallback;

public abstract class AbsArticleDetailActivity extends AppCompatActivity implements Html.ImageGetter {
    private static final String TAG = "AbsArticleDetails";
    public static final String KEY_TEXT_SIZE = "_key_text_size";
    private TextView textView_body;
    private FileCache fileCache;
    private TextView textViewTitle;
    private TextView textViewSubTitle;
    private org.galrerio.gui.img.ImageCache imageCache;
    private TextView textViewCollection;
    private Menu appMenu;
    private Toolbar toolbar;
    private Drawable favoriteDrawable = null;
    private Drawable notFavoriteDrawable = null;
    /**
     * Body size in sp, the unit TextView.setTextSize(float) uses; 14 stays when nothing was saved.
     * The zoom buttons move it by 0.4, and each check runs before the step, so the size stops at
     * about 1.6 and 20.4: for example, 20.0 passes the textSize > 20 test and becomes 20.4.
     */
    private float textSize = 14;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // KeyValuePair is started first because bindActivity reads the saved text size from it.
        KeyValuePair.beginInstance(this);
        // The theme is set before super.onCreate and setContentView so the inflated views and
        // toolbar take its styles.
        setTheme(R.style.LibUiTheme_NoActionBar);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_abs_article_detail);
        // onInitData runs before bindActivity and populateContents, which call the subclass
        // getters, so a subclass must have its data ready when this returns.
        onInitData();
        bindActivity();
        // The support action bar exists only once bindActivity has set the toolbar, so the up
        // arrow is enabled after that call.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        populateContents();
    }

    /**
     * Fills the header. Title and subtitle are parsed as HTML, and the header image url is not
     * fetched here: ImageLoader gets a callback that forwards to getArticleImageUrl.
     */
    private void populateContents() {
        textViewSubTitle.setText(Html.fromHtml(getArticleSubTitle()));
        textViewTitle.setText(Html.fromHtml(getArticleTitle()));

        //Load photo
        ImageLoader.handle((ImageView) findViewById(R.id.article_imageView),
                new ImageUrlCallback() {
                    @Override
                    public String getImageUrl(int height, int width) {
                        return getArticleImageUrl(height, width);
                    }
                });
    }

    /**
     * Looks up the views, tints the icons, sets up the caches, saved text size, zoom and category
     * listeners, then parses the body, which starts loading its images.
     */
    private void bindActivity() {
        //Bind objects
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        textViewSubTitle = (TextView) findViewById(R.id.textView_title);
        textViewTitle = (TextView) findViewById(R.id.text_main_title);
        textViewCollection = (TextView) findViewById(R.id.textView_collection);
        textView_body = (TextView) findViewById(R.id.text_main_body);

        // Both favourite icons are loaded and tinted once here; invalidateFavoriteUI only swaps
        // between them.
        favoriteDrawable = getResources().getDrawable(R.drawable.ic_favorite_black_24dp);
        notFavoriteDrawable = getResources().getDrawable(R.drawable.ic_favorite_border_black_24dp);

        filterDrawable(favoriteDrawable);
        filterDrawable(notFavoriteDrawable);

        fileCache = new FileCache(this);
        // The memory cache is the ImageCache singleton, so bitmaps stored here are shared with
        // ImageCache.display.
        imageCache = org.galrerio.gui.img.ImageCache.getInstance();

        // A null or empty saved value keeps the default 14.
        String n = KeyValuePair.getValue(KEY_TEXT_SIZE);
        if (n != null && !n.equals(""))
            textSize = Float.valueOf(n);
        textView_body.setTextSize(textSize);
        findViewById(R.id.article_detail_imageView_zoom_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (textSize > 20)
                    return;
                textSize += 0.4f;
                if (textView_body != null)
                    textView_body.setTextSize(textSize);
                // Each step is saved at once, so the next article opens at the same size.
                KeyValuePair.updateValue(KEY_TEXT_SIZE, String.valueOf(textSize));
            }
        });
        findViewById(R.id.article_detail_imageView_zoom_out).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (textSize < 2)
                    return;
                textSize -= 0.4f;
                if (textView_body != null)
                    textView_body.setTextSize(textSize);
                KeyValuePair.updateValue(KEY_TEXT_SIZE, String.valueOf(textSize));
            }
        });
        TextView cat = (TextView) findViewById(R.id.article_detail_textView_cat);
        cat.setText(getCategoryTitle());
        cat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onActionCategoryClick();
            }
        });

        // Passing this as ImageGetter makes Html.fromHtml call getDrawable once per img tag while
        // parsing, so the image tasks start here, after the views are bound.
        textView_body.setText(Html.fromHtml(getArticleContent(), this, null));

        // A null typeface leaves the layout's default on the title and body; the subtitle never
        // takes it.
        Typeface tf = getArticleTypeface();
        if (tf != null) {
            textViewTitle.setTypeface(tf);
            textView_body.setTypeface(tf);
        }
    }

    /**
     * Returns a LevelListDrawable whose level 0 is the default image, bounded to that image's
     * intrinsic size, so the text can lay out at once. The same object stays in the parsed text.
     * LoadImage later adds level 1 with the real bitmap and switches to it; on failure the
     * placeholder stays.
     */
    @Override
    public Drawable getDrawable(String source) {
        LevelListDrawable d = new LevelListDrawable();
        Drawable empty = getResources().getDrawable(R.drawable.default_image);
        d.addLevel(0, 0, empty);
        d.setBounds(0, 0, empty.getIntrinsicWidth(), empty.getIntrinsicHeight());

        new LoadImage().execute(source, d);
        return d;
    }

    /**
     * Tints a menu item's icon as filterDrawable does; an item without an icon is left alone.
     */
    private void filterTint(MenuItem menuItem) {
        Drawable drawable = menuItem.getIcon();
        if (drawable != null)
            filterDrawable(drawable);
    }

    /**
     * mutate() gives this drawable its own state, so the white filter does not change other
     * drawables loaded from the same resource. SRC_ATOP keeps the icon's shape and alpha and
     * replaces its colour.
     */
    private void filterDrawable(Drawable drawable) {
        int color = ContextCompat.getColor(this, R.color.color_app_white);

        drawable.mutate();
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Loads one body image into the LevelListDrawable it is given. args must be the url string,
     * then the drawable, in that order, as getDrawable passes them.
     */
    private class LoadImage extends AsyncTask<Object, Void, Bitmap> {

        private LevelListDrawable mDrawable;

        @Override
        protected Bitmap doInBackground(Object... args) {
            Bitmap bitmap = null;
            String url = (String) args[0];
            mDrawable = (LevelListDrawable) args[1];
            Log.d(TAG, "doInBackground " + url);
            try {
                // The lookup order is the memory cache by raw url, then the cached file, then the
                // network; a bitmap found on disk or downloaded is put in memory so later lookups
                // skip both. Files here are named by the encoded url alone, without the type and
                // size prefix that ImageCache.display adds.
                bitmap = imageCache.cache.get(url);
                if (bitmap == null) {
                    // The file name is the whole url encoded, so a/x.png and b/x.png keep apart.
                    String filename = Uri.encode(url);
                    bitmap = getBitmapFromStorage(fileCache.getImageCachePath() + "/" + filename);

                    if (bitmap == null) {
                        bitmap = getBitmapFromURL(url);
                    }

                    if (bitmap != null) {
                        imageCache.cache.put(url, bitmap);
                    }
                }
            } catch (Exception e) {
                // Any exception yields null, and onPostExecute then leaves the placeholder.
                e.printStackTrace();
                return null;
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            Log.d(TAG, "onPostExecute drawable " + mDrawable);
            Log.d(TAG, "onPostExecute bitmap " + bitmap);
            if (bitmap != null) {
                BitmapDrawable d = new BitmapDrawable(bitmap);

                mDrawable.addLevel(1, 1, d);
                double h = bitmap.getHeight();
                double w = bitmap.getWidth();
                // The image is drawn at the screen width minus 20 px, with its aspect ratio kept;
                // only the bounds change, not the bitmap. For example, an 800 x 600 bitmap on a
                // 1080 px wide screen gets bounds of 1060 x 795.
                double targetWidth = getResources().getDisplayMetrics().widthPixels - 20D;
                double targetHeight = (targetWidth / w) * h;
                mDrawable.setBounds(0, 0, (int) targetWidth, (int) targetHeight);
                mDrawable.setLevel(1);

                // Setting the same text again makes the TextView lay out anew, so the line holding
                // the image takes the new bounds.
                CharSequence t = textView_body.getText();
                textView_body.setText(t);
            }
        }

        /**
         * Decodes the file at full size, or returns null when it does not exist.
         */
        private Bitmap getBitmapFromStorage(String path) {
            File photo = new File(path);
            if (photo.exists()) {
                return BitmapFactory.decodeFile(path);
            } else {
                return null;
            }
        }

        /**
         * Downloads to the path plus .part, renames that to the cache name, then decodes from the
         * file; any IOException gives null.
         */
        private Bitmap getBitmapFromURL(String link) {
            Bitmap result = null;
            try {


                URL url = new URL(link);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                String filename = Uri.encode(link);
                String path = fileCache.getImageCachePath() + "/" + filename;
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

    /**
     * Refreshes the collection label and the favourite icon from isArticleCollected. It reads
     * appMenu, so it may be called only after onCreateOptionsMenu has run; onCreateOptionsMenu
     * calls it once itself.
     */
    public void invalidateFavoriteUI() {
        textViewCollection.setText(getCollectionName());
        Drawable drawable = isArticleCollected() ? favoriteDrawable : notFavoriteDrawable;
        MenuItem item = appMenu.findItem(R.id.action_article_detail_fav);
        item.setIcon(drawable);
        // The tint is applied again to the icon the item now holds.
        filterDrawable(item.getIcon());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_article_detail, menu);
        // Only the share icon is tinted here; the favourite icon gets its tint in
        // invalidateFavoriteUI.
        filterTint(menu.findItem(R.id.action_article_detail_share));
        // appMenu must be stored before invalidateFavoriteUI, which looks up the favourite item in
        // it.
        this.appMenu = menu;
        invalidateFavoriteUI();

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_article_detail_fav) {
            onActionFavorite();
        } else if (id == R.id.action_article_detail_share) {
            onActionShare();
        } else if (id == android.R.id.home) {
            finish();
        }
        // Every item, known or not, is reported as handled.
        return true;
    }

    // Methods that needed Implementation...
    public abstract void onInitData();

    /**
     * Receives the height and width passed to ImageUrlCallback.getImageUrl.
     */
    public abstract String getArticleImageUrl(int height, int width);

    /**
     * Parsed as HTML and shown in the view with id textView_title.
     */
    public abstract String getArticleSubTitle();

    public abstract String getArticleTitle();

    /**
     * Parsed as HTML; each img src inside is passed as the url to getDrawable.
     */
    public abstract String getArticleContent();

    /**
     * Read again on each invalidateFavoriteUI call.
     */
    public abstract String getCollectionName();

    /**
     * Plain text for the category label; tapping the label calls onActionCategoryClick.
     */
    public abstract String getCategoryTitle();

    /**
     * Chooses between the filled and the outlined favourite icon.
     */
    public abstract boolean isArticleCollected();

    public abstract void onActionCategoryClick();

    public abstract void onActionFavorite();

    public abstract void onActionShare();

    /**
     * May return null to keep the layout's typeface.
     */
    public abstract Typeface getArticleTypeface();
}

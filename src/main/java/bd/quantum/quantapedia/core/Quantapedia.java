/*
 * Article model filled from a database cursor by loadFrom, with getters that turn raw fields into
 * display text. These give a 15-word description hint kept after the first build, a "day month
 * [year]" date and a capitalized category. They also build image and article URLs around the first
 * file name in the JSON array held in coverImageName. Fields keep their placeholder values until
 * loadFrom overwrites them.
 */
package bd.quantum.quantapedia.core;

import android.database.Cursor;
import android.text.Html;
import android.util.Log;

import bd.quantum.quantapedia.filter.NewsFilterType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;

public class Quantapedia {

    private static final String TAG = Quantapedia.class.getSimpleName();
    /**
     * Base URL of the media host that serves the cropped images.
     */
    public static String MEDIA_URL = "https://files.media-host.example";

    public String title = "title";
    public String content = "des";
    public String humanReadableDate = "date";
    public String uid = "id";
    public String category;
    public String lastRead = "";
    public String tag;
    public boolean fav = false;
    public String coverImageName;
    public String search_body = "";

    /**
     * Columns are read in order; if one throws, the error is logged, the fields read before it
     * keep their new values and the rest keep their old ones.
     */
    public void loadFrom(Cursor cursor) {
        try {
            uid = cursor.getString(cursor.getColumnIndex(DataManager.COL_UID));
            title = cursor.getString(cursor.getColumnIndex(DataManager.COL_TITLE));
            content = cursor.getString(cursor.getColumnIndex(DataManager.COL_DES));
            coverImageName = cursor.getString(cursor.getColumnIndex(DataManager.COL_IMAGE_LINK));
            humanReadableDate = cursor.getString(cursor.getColumnIndex(DataManager.COL_DATE));
            category = cursor.getString(cursor.getColumnIndex(DataManager.COL_CAT));
            tag = cursor.getString(cursor.getColumnIndex(DataManager.COL_TAG));
            lastRead = cursor.getString(cursor.getColumnIndex(DataManager.COL_LAST_READ));
            String fav = cursor.getString(cursor.getColumnIndex(DataManager.COL_FAV));

            fav = fav != null ? fav : "";

            // Only the string "1" marks a favourite; null and any other value leave fav unchanged.
            if (fav.equals("1")) this.fav = true;
        } catch (IndexOutOfBoundsException e) {
            Log.d(TAG, e.getMessage());
        } catch (IllegalStateException e) {
            Log.d(TAG, e.getMessage());
        }
    }

    /**
     * Built once from content and reused, so later changes to content do not refresh it.
     */
    private String descriptionHint = null;

    public String getDescriptionHint(){
        if(descriptionHint != null) return descriptionHint;
        String body = Html.fromHtml(content).toString();

        StringTokenizer words = new StringTokenizer(body);

        StringBuilder des = new StringBuilder();

        // Example: a 20-word body gives its first 15 words, each followed by a space, then "...";
        // an empty body gives just "...".
        for(int i = 0; i < 15 && words.hasMoreTokens(); i++){
            des.append(words.nextToken() + " ");
        }
        des.append("...");
        descriptionHint = des.toString();
        return descriptionHint;
    }

    /**
     * Returns null when the category cannot be turned into a filter type.
     */
    public NewsFilterType getFilterType(){
        NewsFilterType result = null;
        try{
            result = NewsFilterType.getType(category);
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * null, "" and "null" all give "Uncategorized"; "science" gives "Science".
     */
    public String getCategoryName(){
        if(category == null) return "Uncategorized";
        if(category.equals("")) return "Uncategorized";
        if(category.equals("null")) return "Uncategorized";
        return category.substring(0, 1).toUpperCase() + category.substring(1);
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" and gives the day without padding plus the short month name in
     * the default locale, with the year added when asked; a parse failure gives "".
     */
    public String getDate(boolean showYear){
        String result = "";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date date= simpleDateFormat.parse(humanReadableDate);
            System.out.println(date);

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            SimpleDateFormat monthName = new SimpleDateFormat("MMM");
            result = "" + calendar.get(Calendar.DAY_OF_MONTH) + " " +  monthName.format(calendar.getTime());
            if(showYear){
                result = result + " " + calendar.get(Calendar.YEAR);
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    public String getThumbImageURL(){
        return MEDIA_URL + "/crop/350/250/media/image/quantapedia/" + getCoverImageFileName();
    }

    public String getImageURL(){
        return MEDIA_URL + "/crop/650/400/media/image/quantapedia/" + getCoverImageFileName();
    }

    /**
     * Takes height first, but the path puts width before height, as the fixed 350/250 and 650/400
     * crops above do.
     */
    public String buildImageUrl(int height, int width) {
        return MEDIA_URL + "/crop/" + width +"/" + height +"/media/image/quantapedia/" + getCoverImageFileName();
    }

    public String getNewsURL(){
        return "https://articles.media-host.example/detail/" + uid + "/";
    }

    /**
     * A null name is replaced with a one-element default array and kept in the field. Example:
     * ["x.jpg"] gives "x.jpg"; bad JSON or an empty array gives "".
     */
    public String getCoverImageFileName(){
        if(coverImageName == null) coverImageName = "[\"article_400.jpg\"]";
        String result = "";
        try {
            result = new JSONArray(coverImageName).getString(0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}

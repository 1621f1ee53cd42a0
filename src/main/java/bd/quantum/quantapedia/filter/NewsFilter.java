/*
 * Resolves a filter key and value, as FilterListener puts them in an intent, into a string list
 * from DataManager. getList dispatches on the key. A category value goes straight to the category
 * lookup, while a mode value picks history, favorites, all articles or the featured set.
 */
package bd.quantum.quantapedia.filter;

import android.content.Context;
import android.util.Log;

import bd.quantum.quantapedia.core.DataManager;
import bd.quantum.quantapedia.core.TagType;
import bd.quantum.quantapedia.libs.Common;

public class NewsFilter {
    private static final String TAG="NewsFilter";
    private DataManager dataManager;
    private Context context;
    public NewsFilter(Context context){
        this.context=context;
        dataManager=new DataManager(this.context);
    }

    public String[] getHistory(){
        return dataManager.getHistory();
    }
    public String[] getFavorite(){
        return dataManager.getFavoriteList();
    }
    public String[] getListByCategory(String key){
        return dataManager.getArticleListByCategory(key);
    }
    public String[] getFeatured(){
        // The three tag lists are handed to Common.concatStrings in the order sticky, popular,
        // featured.
        String[] sticky=dataManager.getNewsListByTags(TagType.STICKY);
        String[] popular=dataManager.getNewsListByTags(TagType.POPULAR);
        String[] featured=dataManager.getNewsListByTags(TagType.FAETURED);
        String[] temp=Common.concatStrings(sticky,popular,featured);
        Log.d(TAG,"Featured Size "+temp.length);
        return temp;
    }
    public String[] getAll(){
        return dataManager.getAllArticles();
    }
    public String[] getList(String key,String value) {
        // An unknown key, or a KEY_MODE value that matches none of the four modes, ends at the
        // null return. For example, ("_key_mode", "sports") yields null.
        switch (key) {
            case FilterListener.KEY_CAT:
                return getListByCategory(value);
            case FilterListener.KEY_MODE:
                if (value.equals(NewsFilterType.HISTORY.toString()))
                    return getHistory();
                if (value.equals(NewsFilterType.FAVORITE.toString()))
                    return getFavorite();
                if (value.equals(NewsFilterType.ALL_ARTICLES.toString()))
                    return getAll();
                if (value.equals(NewsFilterType.FEATURED.toString()))
                    return getFeatured();
        }
        return null;
    }
}

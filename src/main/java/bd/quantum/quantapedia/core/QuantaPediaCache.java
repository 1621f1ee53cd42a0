/*
 * Serves articles by uid from a memory LRU. On a miss it loads the article from DataManager and
 * stores it. One shared instance is made on the first getInstance call, using that call's context.
 */
package bd.quantum.quantapedia.core;

import android.content.Context;
import android.util.Log;
import android.util.LruCache;

public class QuantaPediaCache {

    private DataManager dataManager;
    private Cache cache;

    private static QuantaPediaCache instance;
    private static final String TAG = "QuantaPediaCache";

    /**
     * sizeOf is not overridden, so every entry counts as 1 and the limit is a count of articles,
     * not kilobytes: 32768 articles for a 256 MB heap.
     */
    private class Cache extends LruCache<String,Quantapedia> {
        public Cache(int maxSize) {
            super(maxSize);
        }
    }

    public static QuantaPediaCache getInstance(Context context){
        if(instance == null){
            instance = new QuantaPediaCache(context);
        }
        return instance;
    }

    private QuantaPediaCache(Context context){

        dataManager = new DataManager(context);

        //Get the maximum available memory
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

        //Use only eighth of the total memory
        final int cacheSize = maxMemory / 8;

        Log.d(TAG,"Max Memory : " + maxMemory + ", Cache Size : " + cacheSize);

        cache = new Cache(cacheSize);

    }

    public Quantapedia get(String uid){



        Quantapedia quantapedia = cache.get(uid);

        if(quantapedia == null){
            quantapedia = dataManager.getArticle(uid);
            cache.put(uid,quantapedia);
        }

        return quantapedia;
    }


}

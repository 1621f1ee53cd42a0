/*
 * Lazily created process-wide cache of XCollection objects keyed by collection id, filled from
 * UserData on a miss.
 */
package bd.quantum.quantapedia.core;

import android.content.Context;
import android.util.LruCache;

public class CollectionCache {
    private Cache cache;
    private UserData userData;

    public static CollectionCache getInstance(Context context) {
        // The first caller's context builds the UserData; later contexts are ignored.
        if(instance == null) {
            instance = new CollectionCache(context);
        }

        return instance;
    }

    private static CollectionCache instance = null;

    private CollectionCache(Context context) {
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        // Cache does not override sizeOf, so LruCache counts each entry as 1 and this is an entry
        // limit: a 256 MB heap gives 262144 / 8 = 32768 collections.
        final int cacheSize = maxMemory / 8;
        cache = new Cache(cacheSize);

        userData = new UserData(context);
    }

    public XCollection get(String collectionId) {
        XCollection collection = cache.get(collectionId);
        if(collection == null) {
            collection = userData.getCollection(collectionId);
            // A null lookup is not cached, so an unknown id reaches UserData on every call.
            if(collection != null) {
                cache.put(collectionId, collection);
            }
        }

        return collection;
    }

    private class Cache extends LruCache<String, XCollection> {

        Cache(int cacheSize) {
            super(cacheSize);
        }
    }
}

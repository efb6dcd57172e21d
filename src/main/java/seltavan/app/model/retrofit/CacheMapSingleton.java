/*
 * Keeps one process-wide cache of response bodies, keyed by URL with the access token removed, and
 * stores it through ModelCache under a fixed key. init loads the saved map, or starts an empty
 * one, and drops stale entries; it must run before getCache or putCacheData, which both read
 * cacheMap. Reads and writes are synchronized on the instance, and each accepted write saves the
 * whole map again.
 */
package seltavan.app.model.retrofit;

import seltavan.app.model.ModelCache;
import seltavan.app.utility.Log;

import java.util.Iterator;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.Days;

public class CacheMapSingleton {
    private static final String CACHE_KEY="cache_key_map_retrofit";
    /**
     * An entry is kept while its age in whole days is at most this value.
     */
    private static final int NUMBER_OF_DAYS_TO_KEEP_URL_CACHE=1;
    private static CacheMapSingleton ourInstance=new CacheMapSingleton();
    private CacheMap cacheMap;

    private void purgeCache() {
        Iterator<Map.Entry<String, CacheData>> it=this.cacheMap.getUrls().entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, CacheData> pair=it.next();
            CacheData cacheData=pair.getValue();
            // daysBetween counts only whole days, so an entry 47 hours old is 1 day and stays,
            // while one 49 hours old is 2 days and is removed.
            int days=Days.daysBetween(cacheData.getLastUpdated(), DateTime.now()).getDays();
            if (days > NUMBER_OF_DAYS_TO_KEEP_URL_CACHE) {
                Log.appDev(String.format("Purged cache for url %s was %s days old.", new Object[]{pair.getKey(), Integer.valueOf(days)}));
                // Removing through the iterator avoids a ConcurrentModificationException while the
                // map is being walked.
                it.remove();
            }
        }
        ModelCache.getInstance().saveModel(CACHE_KEY, this.cacheMap, CacheMap.class);
    }

    private String replaceAccessToken(String string) {
        if (string.contains("access_token")) {
            // Drops each ?, | or & that is followed by access_token=value, so one request maps to
            // one key whatever the token: "/p?a=1&access_token=xyz" becomes "/p?a=1".
            return string.replaceAll("[?|&]access_token=([^&]+)", "");
        }
        return string;
    }

    public synchronized CacheData getCache(String url) {
        try {
            url=replaceAccessToken(url);
            if (this.cacheMap.getUrls().containsKey(url)) {
                return this.cacheMap.getUrls().get(url);
            }
        } catch (Exception ex) {
            Log.appError("Failed to get cache for string : " + url + ", deleting.");
            ex.printStackTrace();
            // A failing lookup removes the entry under the stripped key.
            this.cacheMap.getUrls().remove(url);
        }
        return null;
    }

    private CacheMapSingleton() {
    }

    public void init() {
        this.cacheMap=ModelCache.getInstance().getModel(CACHE_KEY, CacheMap.class);
        if (this.cacheMap == null) {
            this.cacheMap=new CacheMap();
        }
        purgeCache();
    }

    public static CacheMapSingleton getInstance() {
        return ourInstance;
    }

    public synchronized void putCacheData(String url, CacheData data) {
        try {
            url=replaceAccessToken(url);
            // First write wins: an existing key is not overwritten, and data already stored under
            // any key is not added again, so a body stays until it is purged.
            if (!(this.cacheMap.getUrls().containsKey(url) || this.cacheMap.getUrls().containsValue(data))) {
                this.cacheMap.getUrls().put(url, data);
                ModelCache.getInstance().saveModel(CACHE_KEY, this.cacheMap, CacheMap.class);
            }
        } catch (Exception ex) {
            Log.appError("Failed to put cache url: " + url);
            ex.printStackTrace();
        }
    }
}

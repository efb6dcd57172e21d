/*
 * Holds the URL-to-response map that is persisted as one object; both accessors turn a missing or
 * null map into an empty one, so callers never get null.
 */
package seltavan.app.model.retrofit;

import seltavan.app.model.jsonclasses.BaseJsonClass;

import java.util.HashMap;

class CacheMap extends BaseJsonClass {
    private HashMap<String, CacheData> urls;

    public CacheMap() {
    }

    public HashMap<String, CacheData> getUrls() {
        if (this.urls == null) {
            this.urls=new HashMap();
        }
        return this.urls;
    }

    public void setUrls(HashMap<String, CacheData> urls) {
        if (urls == null) {
            urls=new HashMap();
        }
        this.urls=urls;
    }
}

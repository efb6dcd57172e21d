/*
 * Value object for one cached HTTP response: the request URL, the raw body text and the time it
 * was stored, which the URL cache reads back and ages.
 */
package seltavan.app.model.retrofit;

import seltavan.app.model.jsonclasses.BaseJsonClass;

import org.joda.time.DateTime;

public class CacheData extends BaseJsonClass {
    private String url;
    private String bodyData;
    private DateTime lastUpdated;

    public CacheData() {
    }

    public String getBodyData() {
        return this.bodyData;
    }

    public DateTime getLastUpdated() {
        return this.lastUpdated;
    }

    public String getUrl() {
        return this.url;
    }

    public CacheData(String url, String bodyData) {
        this.url=url;
        this.bodyData=bodyData;
        // Stamped at creation; the cache's purge measures each entry's age from this time.
        this.lastUpdated=new DateTime();
    }
}

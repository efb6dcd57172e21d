/*
 * Covers the offline fallback: a CacheMap written and read back through the app's Gson keeps each
 * entry's last-updated time to the millisecond, and an exception built from a cached entry yields
 * the body parsed into the requested type, or the raw body when String is requested. Any other
 * exception, or a body that cannot be parsed into the requested type, gives null.
 */
package seltavan.app.model.retrofit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.seltavan.apibase.GsonProvider;

import java.io.IOException;

import org.junit.Test;

import seltavan.app.model.jsonclasses.Organisation;

/** The offline fallback: a request that fails without a network answers from the kept body. */
public class OfflineCacheTest {

    @Test
    public void cachedBodyIsReadBackAfterTheCacheIsKept() {
        CacheMap map = new CacheMap();
        // The map key and the entry's own url are the same path.
        map.getUrls().put("restapi/x", new CacheData("restapi/x", "{\"CustomerId\":7,\"SiteName\":\"North\"}"));
        // the cache is kept as JSON through the app's Gson, dates included
        String kept = GsonProvider.INSTANCE.getGsonObject().toJson(map);
        CacheData back = GsonProvider.INSTANCE.getGsonObject().fromJson(kept, CacheMap.class).getUrls().get("restapi/x");
        // Comparing millis checks that the date survives the JSON round trip.
        assertEquals(map.getUrls().get("restapi/x").getLastUpdated().getMillis(), back.getLastUpdated().getMillis());

        NoConnectivityExceptionWithCacheData offline = new NoConnectivityExceptionWithCacheData(back);
        Organisation organisation = NoConnectivityExceptionWithCacheData.getCacheObjectFromError(Organisation.class, offline);
        assertEquals(7, organisation.getCustomerId());
        assertEquals("North", organisation.getSiteName());
        // Asking for String returns the body as it is, without parsing it.
        assertEquals(back.getBodyData(), NoConnectivityExceptionWithCacheData.getCacheObjectFromError(String.class, offline));
    }

    @Test
    public void otherErrorsAndUnreadableBodiesGiveNothing() {
        assertNull(NoConnectivityExceptionWithCacheData.getCacheObjectFromError(Organisation.class, new IOException("down")));
        NoConnectivityExceptionWithCacheData broken = new NoConnectivityExceptionWithCacheData(new CacheData("u", "not json"));
        assertNull(NoConnectivityExceptionWithCacheData.getCacheObjectFromError(Organisation.class, broken));
        // "not json" cannot be read as an Integer either, so this also gives null.
        assertNull(NoConnectivityExceptionWithCacheData.getCacheObjectFromError(Integer.class, broken));
    }
}

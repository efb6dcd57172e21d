/*
 * IOException thrown when there is no network but a cached body exists for the request, so an
 * error handler can still show stale data. getCacheObjectFromError accepts any Throwable, and only
 * for this type does it convert the cached body to the requested class; any other throwable gives
 * null.
 */
package seltavan.app.model.retrofit;

import seltavan.app.utility.Log;

import java.io.IOException;

import com.seltavan.apibase.GsonProvider;

public class NoConnectivityExceptionWithCacheData extends IOException {
    private CacheData cacheBody;

    public static <T> T getCacheObjectFromError(Class<T> classToCastTo, Throwable throwable) {
        if (throwable instanceof NoConnectivityExceptionWithCacheData) {
            return ((NoConnectivityExceptionWithCacheData) throwable).getCachedObject(classToCastTo);
        }
        return null;
    }

    @Override
    public String getMessage() {
        return "No network available, please check your WiFi or Data connection. Contains cache data.";
    }

    private <T> T getCachedObject(Class<T> classToCastTo) {
        if (this.cacheBody == null) {
            return null;
        }
        try {
            // String and the primitive and boxed types skip Gson, and the raw body string is cast
            // directly.
            if (classToCastTo == String.class || classToCastTo == Boolean.TYPE || classToCastTo == Boolean.class || classToCastTo == Byte.TYPE || classToCastTo == Byte.class || classToCastTo == Character.TYPE || classToCastTo == Character.class || classToCastTo == Double.TYPE || classToCastTo == Double.class || classToCastTo == Float.TYPE || classToCastTo == Float.class || classToCastTo == Integer.TYPE || classToCastTo == Integer.class || classToCastTo == Long.TYPE || classToCastTo == Long.class || classToCastTo == Short.TYPE || classToCastTo == Short.class) {
                return classToCastTo.cast(this.cacheBody.getBodyData());
            }
            // Any other type is parsed from the body's JSON with the shared Gson; a parse or cast
            // failure is logged and gives null.
            return classToCastTo.cast(GsonProvider.INSTANCE.getGsonObject().fromJson(this.cacheBody.getBodyData(), classToCastTo));
        } catch (Exception ex) {
            Log.appError("Trying to get object from json cache.: " + ex.getMessage());
            Log.appStackTrace(ex);
            return null;
        }
    }

    public NoConnectivityExceptionWithCacheData(CacheData cacheBody) {
        // The constructor reads the URL of cacheBody for logging, so its argument must not be
        // null.
        Log.appDev("Created NoConnectivityExceptionWithCacheData for url: " + cacheBody.getUrl());
        this.cacheBody=cacheBody;
    }
}

/*
 * Keeps bitmaps in Universal Image Loader's base memory cache behind soft references, so they can
 * be reclaimed under memory pressure. Every get, put and remove first runs its key through
 * cleanKey, so URLs that differ only in their Token parameter share one entry.
 */
package seltavan.app.utility;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.memory.BaseMemoryCache;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;

public class ImageLoaderMemoryCache extends BaseMemoryCache {
  public static String cleanKey(String str) {
    // The match runs from "Token=" to the next "&". For example, "a?Token=x&b=1&c=2"
    // becomes "a?b=1&c=2".
    return str.replaceAll("Token=[^&]*&", "");
  }

  @Override
  public Reference<Bitmap> createReference(Bitmap bitmap) {
    return new SoftReference<Bitmap>(bitmap);
  }

  @Override
  public Bitmap get(String key) {
    return super.get(cleanKey(key));
  }

  @Override
  public boolean put(String key, Bitmap value) {
    return super.put(cleanKey(key), value);
  }

  @Override
  public Bitmap remove(String key) {
    return super.remove(cleanKey(key));
  }
}

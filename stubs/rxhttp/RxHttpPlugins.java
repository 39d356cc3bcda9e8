// Stand-in for RxHttp's rxhttp.RxHttpPlugins (RxHttp is not served): the cache settings that
// rxhttp.wrapper.param.RxHttp reads.
package rxhttp;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import rxhttp.wrapper.cahce.CacheMode;

public final class RxHttpPlugins {

  private static File cacheDir;
  private static long cacheMaxSize;
  private static CacheMode cacheMode;
  private static List<String> excludeCacheKeys = Collections.emptyList();

  public static void setCache(File directory, long maxSize, CacheMode mode) {
    cacheDir = directory;
    cacheMaxSize = maxSize;
    cacheMode = mode;
  }

  /** Parameters with these names are left out of the cache key. */
  public static void setExcludeCacheKeys(String... keys) {
    excludeCacheKeys = Arrays.asList(keys);
  }

  public static File getCacheDir() {
    return cacheDir;
  }

  public static long getCacheMaxSize() {
    return cacheMaxSize;
  }

  public static CacheMode getCacheMode() {
    return cacheMode;
  }

  public static List<String> getExcludeCacheKeys() {
    return excludeCacheKeys;
  }
}

/*
 * Reads cached JSON text, either from an LRU cache or from a file in the cache directory, and
 * parses it into a list of FeedData, logging the list size and the elapsed time.
 */
package unnamed

import android.os.SystemClock
import com.google.gson.reflect.TypeToken
import pdb.app.base.common.Cache
import pdb.app.repo.community.FeedData
import java.io.File
import java.io.FileInputStream

public fun loadFeedCache(
  withLRU: Boolean,
  type: Cache.Type,
  filename: String
): List<FeedData>? {
  val startTime = SystemClock.uptimeMillis()
  val text = try {
    if (withLRU) {
      val cache = Cache.getLruCache(type)
      cache.get(filename)
    } else {
      val file = File(Cache.getCacheDir2(type), filename)
      if (!file.exists()) {
        null
      } else {
        FileInputStream(file).use { it.readBytes().toString(Charsets.UTF_8) }
      }
    }
  } catch (t: Throwable) {
    // Any read failure is logged and returns null rather than propagating.
    AppLogger.error("Cache", t)
    return null
  }

  return try {
    val gson = GsonProvider.gson()
    // No cached text means no list, and this early return also skips the debug log.
    if (text == null) {
      return null
    }
    val listType = object : TypeToken<List<FeedData>>() {}.type
    val data = gson.fromJson<List<FeedData>>(text, listType)
    
    AppLogger.debug("Cache") {
      "Cache $type - $filename, size: ${data?.size}, time: ${SystemClock.uptimeMillis() - startTime} ms"
    }
    data
  } catch (t: Throwable) {
    AppLogger.error("Cache", t)
    null
  }
}

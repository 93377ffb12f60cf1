/*
 * Reads a cached list of feed items for a cache type and filename, from the type's LRU cache when
 * withLRU is set and otherwise from a file in that type's cache directory. It then parses the JSON
 * with the shared Gson instance and returns null on a miss or on any failure.
 */
package unnamed

import android.os.SystemClock
import com.google.gson.reflect.TypeToken
import java.io.File
import pdb.app.base.common.Cache
import pdb.app.repo.community.FeedData

private suspend fun cachedFeedLoader(
    withLRU: Boolean,
    type: Cache.Type,
    filename: String,
): List<FeedData>? {
    val time = SystemClock.uptimeMillis()
    return try {
        val jo = if (withLRU) {
            Cache.getLruCache(type).get(filename)
        } else {
            val f = File(Cache.getCacheDir2(type), filename)
            if (!f.exists()) {
                null
            } else {
                f.inputStream().use { it.readBytes().toString(Charsets.UTF_8) }
            }
        }
        val gson = JsonParser.gson()
        if (jo == null) {
            return null
        }
        // The anonymous TypeToken keeps the generic element type, so Gson builds FeedData objects
        // rather than plain maps.
        gson.fromJson<List<FeedData>>(jo, object : TypeToken<List<FeedData>>() {}.type)
            .also { obj ->
                Logger3.debug("Cache") {
                    "loadFromCache $type [$filename] cost = ${SystemClock.uptimeMillis() - time}, obj = $obj"
                }
            }
    } catch (e: Throwable) {
        // Any read or parse failure is logged and treated as a cache miss
        Logger3.error("Cache", e)
        null
    }
}

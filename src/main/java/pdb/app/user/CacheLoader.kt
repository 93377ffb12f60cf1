/*
 * Reads a cached JSON string, from the LRU cache for the given type or from a file in that type's
 * cache directory, and parses it with Gson into the type the token describes. A missing entry
 * gives null, and any read or parse failure is logged and also gives null.
 */
package pdb.app.user

import android.os.SystemClock
import com.google.gson.reflect.TypeToken
import java.io.File
import pdb.app.base.common.Cache
import unnamed.AppLogger
import unnamed.GsonProvider

internal fun<T> loadFromCache(withLRU: Boolean, type: Cache.Type, filename: String, typeToken: TypeToken<T>): T?{
    val timer = SystemClock.uptimeMillis()
    try {
        val cache: String? = if (withLRU) {
            Cache.getLruCache(type).get(filename)
        } else {
            // A file that does not exist yields null, not an exception.
            File(Cache.getCacheDir(type), filename).takeIf { it.exists() }?.readText()
        }
        if (cache != null) {
            val cacheObject: T = GsonProvider.gson.fromJson(cache, typeToken.type)
            AppLogger.debug("Cache") {
                "loadFromCache $type [$filename]" +
                        " cost = ${SystemClock.uptimeMillis() - timer}, obj = $cacheObject"
            }
            return cacheObject
        }
        return null
    } catch (ex: Throwable) {
        AppLogger.error("Cache", ex)
    }
    return null
}

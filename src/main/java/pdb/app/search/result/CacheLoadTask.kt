/*
 * Reads a cached JSON string array, either from the type's LRU cache or from a file in its cache
 * directory, then parses it with Gson and logs the result. Any failure is logged and yields null.
 */
package pdb.app.search.result

import android.os.SystemClock
import com.google.gson.reflect.TypeToken
import java.io.File
import java.io.FileInputStream
import kotlinx.coroutines.CoroutineScope
import pdb.app.base.common.Cache
import unnamed.AppLogger
import unnamed.JsonParser

/**
 * 加载缓存
 */
class CacheLoadTask(
    private val withLRU: Boolean,
    private val type: Cache.Type,
    private val filename: String,
) : suspend (CoroutineScope) -> List<String>? {
    override suspend fun invoke(scope: CoroutineScope): List<String>? {
        return runCatching {
            val startTime = SystemClock.uptimeMillis()
            // withLRU selects the LRU lookup keyed by filename; otherwise a missing file gives
            // null.
            val cached = if (withLRU) {
                Cache.getLruCache(type).get(filename)
            } else {
                val file = File(Cache.getCacheDir(type), filename)
                if (!file.exists()) {
                    null
                } else {
                    FileInputStream(file).use { String(it.readBytes()) }
                }
            }
            runCatching {
                val obj = JsonParser.gson()
                    .fromJson<List<String>>(cached ?: return null, object : TypeToken<List<String>>() {}.type)
                AppLogger.debug("Cache", CacheLoadLog(type, filename, startTime, obj))
                obj
            }.onFailure { AppLogger.error("Cache", it) }.getOrNull()
        }.onFailure { AppLogger.error("Cache", it) }.getOrNull()
    }
}

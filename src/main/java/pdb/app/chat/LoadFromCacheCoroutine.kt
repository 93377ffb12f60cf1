/*
 * Reads a cached JSON list of strings from the type's LRU cache or from a file in its cache
 * directory, then parses it with Gson. Any thrown error is logged and becomes null. A successful
 * parse logs its timing lazily through LoadFromCacheLog.
 */
package pdb.app.chat

import android.os.SystemClock
import java.io.File
import java.io.FileInputStream
import pdb.app.base.common.Cache
import unnamed.AppLogger
import unnamed.JsonParser

private suspend fun loadFromCache(withLRU: Boolean, type: Cache.Type, filename: String): List<String>? {
    val start = SystemClock.uptimeMillis()

    return runCatching {
        val content = if (withLRU) {
            Cache.getLruCache(type).get(filename)
        } else {
            val cache = File(Cache.cacheDir(type), filename)
            if (cache.exists()) {
                FileInputStream(cache).use { it.readBytes().toString(Charsets.UTF_8) }
            } else {
                null
            }
        }
        val gson = JsonParser.createGson()
        // nothing cached: no parse and no log
        if (content == null) return null
        gson.fromJson<List<String>>(content, StringListTypeToken().type)
    }.onFailure {
        AppLogger.error("Cache", it)
    }.onSuccess {
        AppLogger.debug("Cache", LoadFromCacheLog(type, filename, start, it))
    }.getOrNull()
}

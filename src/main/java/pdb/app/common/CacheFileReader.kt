/*
 * Loads cached edit-profile progress, either from the LRU cache for the given type or from a file
 * in that type's cache directory, then parses it from JSON. A missing entry, a read error or a
 * parse error all end as null, and only errors are logged.
 */
package pdb.app.common

import android.os.SystemClock

import java.io.File
import java.io.FileInputStream

import pdb.app.base.common.Cache
import pdb.app.repo.user.EditProfileProgressData

import unnamed.AppLogger
import unnamed.JsonParser

private class CacheFileReader(
    private val withLRU: Boolean,
    private val type: Cache.Type,
    private val filename: String
) {
    suspend operator fun invoke(): EditProfileProgressData? {
        // The start time is taken before the read, so the logged cost covers both reading and
        // parsing.
        val start = SystemClock.uptimeMillis()
        return runCatching {
            if (withLRU) {
                Cache.getLruCache(type).getString(filename)
            } else {
                val file = File(with(Cache) { type.cacheDir() }, filename)
                if (!file.exists()) {
                    null
                } else {
                    // The file is read whole as UTF-8 and the stream is closed by use even if
                    // reading throws.
                    FileInputStream(file).use { String(it.readBytes(), Charsets.UTF_8) }
                }
            }
        }.mapCatching {
            val gson = JsonParser.gson()
            // 缓存不存在时直接返回，不记录日志
            if (it == null) return null
            // Gson returns null for the JSON literal null, and that result is still logged and
            // returned.
            gson.fromJson<EditProfileProgressData>(it, EditProfileProgressTypeToken().type)
                .also { obj -> AppLogger.debug("Cache", CacheLoadLog(type, filename, start, obj)) }
        }.onFailure {
            // The parse step runs in mapCatching, so this also logs parse exceptions, not only
            // read failures.
            AppLogger.error("Cache", it)
        }.getOrNull()
    }
}

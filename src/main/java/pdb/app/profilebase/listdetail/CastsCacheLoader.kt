/*
 * Loads cached casts data as JSON, either from the LRU cache or from a file in the cache
 * directory, and parses it with Gson. A missing entry, a read error or a parse error each end in
 * null, and errors are logged instead of thrown.
 */
package pdb.app.profilebase.listdetail

import android.os.SystemClock

import java.io.File

import pdb.app.base.common.Cache
import pdb.app.repo.profile.ProfileCastsData

import unnamed.AppLogger
import unnamed.JsonParser

suspend fun castsCacheLoader(withLRU: Boolean, type: Cache.Type, filename: String): ProfileCastsData? {
    val startTime = SystemClock.uptimeMillis()

    val json = try {
        if (withLRU) {
            Cache.getLruCache(type).get(filename)
        } else {
            val cacheFile = File(Cache.getCacheDir(type), filename)
            // A file that does not exist is a cache miss, not an error.
            if (!cacheFile.exists()) {
                null
            } else {
                cacheFile.inputStream().use { String(it.readBytes()) }
            }
        }
    } catch (t: Throwable) {
        AppLogger.error("Cache", t)
        null
    } ?: return null

    try {
        // The type token gives Gson the full declared type to build.
        val obj = JsonParser.gson().fromJson<ProfileCastsData>(json, ProfileCastsTypeToken().type)
        // The message object is passed rather than a string, so its text is built when the logger
        // invokes it.
        AppLogger.debug("Cache", ProfileCastsCacheLogMessage(type, filename, startTime, obj))
        return obj
    } catch (t: Throwable) {
        AppLogger.error("Cache", t)
    }
    return null
}

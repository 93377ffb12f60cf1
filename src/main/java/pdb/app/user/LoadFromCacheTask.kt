/*
 * Loads a cached list of collections, either from the LRU cache for the given type or from a file
 * in that type's cache directory, and parses it from JSON. It logs how long the load took, and any
 * throwable is logged and turned into a null result.
 */
package pdb.app.user

import android.os.SystemClock
import java.io.File
import java.io.FileInputStream
import pdb.app.base.common.Cache
import pdb.app.repo.collections.Collection
import unnamed.AppLogger
import unnamed.JsonParser
import com.google.gson.reflect.TypeToken

suspend fun Cache.loadFromCache(lru: Boolean, type: Cache.Type, fileName: String): List<Collection>? {
    try {
        val startTime = SystemClock.uptimeMillis()

        // When lru is false, a missing file gives null instead of an error, so the caller sees it
        // the same way as an LRU miss.
        val jsonString: String? = if (lru) {
            val lruCache = Cache.getLruCache(type)
            lruCache.get(fileName)
        } else {
            val targetFile = File(Cache.getCacheDir2(type, false), fileName)
            if (targetFile.exists()) {
                FileInputStream(targetFile).use { inputStream ->
                    val bytes = inputStream.readBytes()
                    String(bytes, Charsets.UTF_8)
                }
            } else {
                null
            }
        }

        val parser = JsonParser.gson()
        val json = jsonString ?: return null
        // The anonymous TypeToken subclass keeps the generic element type, so Gson can build a
        // List<Collection>.
        val typeToken = object : TypeToken<List<Collection>>() {}
        val resultObj: List<Collection>? = parser.fromJson(json, typeToken.d())

        AppLogger.debug("Cache") {
            val cost = SystemClock.uptimeMillis() - startTime
            "loadFromCache $type [$fileName] cost = $cost, obj = $resultObj"
        }
        return resultObj
    } catch (e: Throwable) {
        AppLogger.error("Cache", e)
        return null
    }
}

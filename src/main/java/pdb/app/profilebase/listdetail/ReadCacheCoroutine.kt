/*
 * Reads a cached ProfileListData either from the LRU cache for the given type or from a file in
 * that type's cache directory. It then parses the value's string form with the shared Gson and
 * ProfileListDataType. A miss or any thrown error, which is logged, yields null.
 */
package pdb.app.profilebase.listdetail

import android.os.SystemClock
import java.io.File
import pdb.app.base.common.Cache
import pdb.app.repo.profile.ProfileListData
import unnamed.AppLogger
import unnamed.JsonParser

suspend fun readCacheCoroutine(withLRU: Boolean, type: Cache.Type, filename: String): ProfileListData? {
    val start = SystemClock.uptimeMillis()
    try {
        val obj: Any? = if (withLRU) {
            Cache.getLruCache(type).get(filename)
        } else {
            val file = File(Cache.getCacheDir2(type, false), filename)
            if (file.exists()) {
                // The whole file is read into memory and decoded as UTF-8 text.
                file.inputStream().use { it.readBytes().toString(Charsets.UTF_8) }
            } else {
                null
            }
        }
        val gson = JsonParser.getGson()
        if (null != obj) {
            // Both branches go through toString, so an LRU entry must be the JSON text itself or
            // an object whose toString gives it.
            val r = gson.fromJson<ProfileListData>(obj.toString(), ProfileListDataType().type)
            AppLogger.debug("Cache") {
                "loadFromCache $type [$filename] cost = ${SystemClock.uptimeMillis() - start}, obj = $r"
            }
            return r
        }
    } catch (e: Throwable) {
        AppLogger.error("Cache", e)
    }
    return null
}

/*
 * Loads a cached UserInfo from either the LRU cache or a file in the type's cache directory,
 * parses it with Gson, and logs how long it took.
 */
package pdb.app.common

import android.os.SystemClock
import java.io.File
import pdb.app.base.common.Cache
import pdb.app.repo.user.UserInfo
import unnamed.AppLogger
import unnamed.GsonProvider

internal suspend fun loadFromCache(
    withLRU: Boolean,
    type: Cache.Type?,
    filename: String
): UserInfo? {
    val start = SystemClock.uptimeMillis()
    // Any failure is logged and yields null. This includes a null type hitting the !! checks and
    // malformed JSON.
    val obj = try {
        val json =
            if (withLRU) {
                Cache.getLruCache(type!!).get(filename)
            } else {
                val file = with(Cache) { File(type!!.getCacheDir2(false), filename) }
                if (!file.exists()) null else file.readText()
            }
        // A missing entry returns null at once and skips the timing log.
        GsonProvider.gson().fromJson<UserInfo>(json ?: return null, UserInfoTypeToken().type)
    } catch (e: Throwable) {
        AppLogger.error("Cache", e)
        return null
    }
    AppLogger.debug("Cache") { "loadFromCache $type [$filename] cost = ${SystemClock.uptimeMillis() - start}, obj = $obj" }
    return obj
}

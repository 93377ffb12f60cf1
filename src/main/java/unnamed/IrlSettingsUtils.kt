/*
 * Pads a list with placeholder items up to ten entries. It also builds a flow that emits a user's
 * IRLSettings first from the response cache and then from the network, storing the network result
 * under the same key.
 */
package unnamed

import android.content.Context
import android.os.SystemClock
import com.google.gson.reflect.TypeToken
import java.io.File
import java.io.FileInputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.withContext
import pdb.app.base.R
import pdb.app.base.common.Cache
import pdb.app.network.IRLSettings

fun MutableList<Any>.fillPlaceholders(
    context: Context,
    limitedTimes: Boolean,
    iconRes: Int,
    iconTint: Int = AppContext2.context.getColorCompat(R.color.bg_03)
) {
    val cfg = RemoteConfigManager.remoteConfigFlow.value
    // Only when limitedTimes is false and remote config is present does maxFreeIRL set the count.
    // A value of zero or less falls back to 10.
    val requiredCount = if (limitedTimes || cfg == null) {
        10
    } else (cfg.getLong("maxFreeIRL")
        .takeIf { it > 0 } ?: 10L).toInt()

    // For example, with size 2 and maxFreeIRL 5, orders 3, 4 and 5 are added and only order 3 gets
    // the order <= 3 flag. The empty loop then adds 6/10 through 10/10. A negative targetSize adds
    // nothing.
    val targetSize = requiredCount - size
    val offset = this.size + 1

    repeat(targetSize) { idx ->
        val order = offset + idx
        add(
            PlaceholderItem(
                idx.toString(),
                "$order/10",
                true,
                iconTint,
                iconRes,
                order <= 3,
                offset == 1 && idx == 0
            )
        )
    }

    for (i in size until 10) {
        val k = i + 1
        add(EmptyPlaceholderItem(i.toString(), "$k/10"))
    }
}

suspend fun IrlApi.getConfigsFlow(
    userId: String,
    ignoreCache: Boolean
): Flow<Any?> = flow<Any?> {
    val cacheKey = "pdbUserIRLSetting$userId"
    if (!ignoreCache) {
        val withLRU = true
        val type = Cache.Type.RESPONSE
        // A missing cache entry or any parse failure yields null, which emits nothing.
        withContext(Dispatchers.IO) {
            try {
                val startTime = SystemClock.uptimeMillis()
                val settingsFromCache = if (withLRU) {
                    Cache.getLruCache(type).get(cacheKey)
                } else {
                    val file = File(Cache.getCacheDir(type), cacheKey)
                    if (!file.exists()) {
                        null
                    } else {
                        FileInputStream(file).use { String(it.readBytes(), Charsets.UTF_8) }
                    }
                }
                val obj = JsonParser.gson().fromJson<IRLSettings>(
                    settingsFromCache ?: return@withContext null,
                    IrlSettingsTypeToken().type
                )
                AppLogger.d("Cache") {
                    "loadFromCache $type [$cacheKey] cost = ${SystemClock.uptimeMillis() - startTime}, obj = $obj"
                }
                obj
            } catch (e: Throwable) {
                AppLogger.e("Cache", e)
                null
            }
        }?.let { result ->
            emit(result)
        }
    }
    // The network call runs on every collection, even after a cache hit. distinctUntilChanged
    // drops its emission when it equals the cached value, and storing happens only after the
    // collector has handled it.
    val response = this@getConfigsFlow.getIrlSettings(userId)
    response.error.handleError(false)
    emit(response.data)
    Cache.storeToCache(response.data, Cache.Type.RESPONSE, cacheKey)
}.distinctUntilChanged()

/**
 * Gson reads the IRLSettings type from this subclass's type argument.
 */
private class IrlSettingsTypeToken : TypeToken<IRLSettings>()

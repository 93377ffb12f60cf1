/*
 * Carries one message's routing, identity and timing fields plus a loosely typed data map.
 * parseData turns that map into a caller-chosen type by writing it to JSON with Gson and reading
 * it back. The first successful result is cached in targetData for later calls.
 */
package pdb.app.network.ws

import androidx.annotation.Keep
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import unnamed.JsonParser

@Keep
data class WSMessage(
    val action: String,
    val app: String,
    val deviceID: String,
    val handleToken: String,
    val id: String,
    val notAfter: Long,
    val notBefore: Long,
    val userID: String,
    val data: Map<String, Any>?,
) {
    var targetData: Any? = null

    /**
     * make sure the action is expected
     * */
    suspend inline fun <reified T> parseData(): T? {
        // A cached value is returned cast to T. If it was parsed as another type, the cast gives
        // null and no reparse happens.
        targetData?.let { return@parseData it as? T }
        return withContext(Dispatchers.Default) {
            // A null or empty map gives null without touching Gson.
            val data = data?.takeIf { it.isNotEmpty() } ?: return@withContext null

            try {
                // Going through a JSON string lets Gson rebuild nested maps as typed objects. The
                // reified TypeToken keeps T's generic arguments.
                val parsed: T = JsonParser.gson().fromJson(
                    JsonParser.gson().toJson(data),
                    object : TypeToken<T>() {}.type
                )
                targetData = parsed

                return@withContext parsed
            } catch (e: Throwable) {
                // Any parse failure gives null and leaves targetData unset, so a later call tries
                // again.
                null
            }
        }
    }

}

/*
 * Web bridge message with a type, optional payload map, error and callback.
 */
package pdb.app.base.web

import androidx.annotation.Keep

@Keep
data class JSBridgeMessage(
    val type: String,
    val payload: Map<String, Any>?,
    val error: JSError? = null,
    val callback: JSCallback? = null
) {
    @Suppress("UNCHECKED_CAST")
    fun <T> getPayload(key: String): T? {
        // A null payload or a missing key gives null; the cast is unchecked.
        val result = payload?.get(key) ?: return null
        return result as T
    }
}

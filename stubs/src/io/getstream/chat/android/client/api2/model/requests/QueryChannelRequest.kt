// Stand-in for the Stream Chat SDK's
// io.getstream.chat.android.client.api2.model.requests.QueryChannelRequest (the SDK is not served):
// what to load for one channel.
package io.getstream.chat.android.client.api2.model.requests

data class QueryChannelRequest(
    val state: Boolean = true,
    val watch: Boolean = true,
    val presence: Boolean = false,
    val messages: Map<String, Any> = emptyMap(),
    val watchers: Map<String, Any> = emptyMap(),
    val members: Map<String, Any> = emptyMap(),
    val data: Map<String, Any> = emptyMap()
) {
    /** The number of messages asked for (30 when not given). */
    val messageLimit: Int get() = (messages["limit"] as? Number)?.toInt() ?: 30

    /** The number of members asked for (100 when not given). */
    val memberLimit: Int get() = (members["limit"] as? Number)?.toInt() ?: 100
}

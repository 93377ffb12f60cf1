/*
 * Builds a value key from a channel type, a channel id and a single-channel query request, so that
 * equal queries on the same channel compare and hash alike. The factory turns a
 * QueryChannelsRequest into a QueryChannelRequest by copying its state, watch, presence, messages,
 * watchers, members and data settings. equals and hashCode use the same three fields, so keys that
 * are equal always have equal hashes.
 */
package unnamed

import io.getstream.chat.android.client.api.models.QueryChannelsRequest
import io.getstream.chat.android.client.api2.model.requests.QueryChannelRequest

internal class ChannelQueryKey(
    private val channelType: String,
    private val channelId: String,
    private val queryKey: QueryChannelRequest
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ChannelQueryKey) {
            return false
        }
        if (channelType != other.channelType) {
            return false
        }
        if (channelId != other.channelId) {
            return false
        }
        // The request is compared with QueryChannelRequest's own equals, so key equality is only
        // as strict as that class makes it.
        return queryKey == other.queryKey
    }

    override fun hashCode(): Int {
        var result = channelType.hashCode()
        result = 31 * result + channelId.hashCode()
        result = 31 * result + queryKey.hashCode()
        return result
    }

    override fun toString() = "ChannelQueryKey(channelType=$channelType, channelId=$channelId, queryKey=$queryKey)"

    companion object {
        /**
         * Only these seven settings are carried over, so nothing else held by query has any effect
         * on the resulting key.
         */
        fun create(channelType: String, channelId: String, query: QueryChannelsRequest): ChannelQueryKey {
            return ChannelQueryKey(
                channelType,
                channelId,
                QueryChannelRequest(
                    query.state,
                    query.watch,
                    query.presence,
                    query.messages,
                    query.watchers,
                    query.members,
                    query.data
                )
            )
        }
    }
}

package unnamed

/** A channel list query (filter, sort, page size, messages and members per channel). */
typealias ChannelQuery = io.getstream.chat.android.client.api.models.QueryChannelsRequest

/*
 * Implements ChannelSyncer, and only processChannelState does any work. On success it casts the
 * value to Channel, then writes the channel's config and then the channel through the shared
 * repositories. Failures are ignored, loadChannel always returns success with Unit, and
 * syncChannel does nothing.
 */
package unnamed

import io.getstream.chat.android.client.api.models.QueryChannelsRequest
import io.getstream.result.Result as CallResult
import io.getstream.chat.android.models.Channel
import io.getstream.chat.android.models.ChannelConfig

class ChannelSyncHandler(private val repos: ChatRepositories) : ChannelSyncer {

    override suspend fun loadChannel(channelType: String, channelID: String, query: QueryChannelsRequest): CallResult<*> {
        return CallResult.Success(Unit)
    }

    override suspend fun syncChannel(channelType: String, channelID: String, query: QueryChannelsRequest) {
    }

    override suspend fun processChannelState(
        result: CallResult<*>,
        channelType: String,
        channelID: String,
        query: QueryChannelsRequest
    ) {
        when (result) {
            is CallResult.Success<*> -> {
                // Precondition: the success value must be a Channel, or this cast throws
                // ClassCastException.
                val channel: Channel = result.value as Channel
                val config =
                    ChannelConfig(channel.type, channel.config)
                repos.storeConfig(config)
                repos.storeChannel(channel)
            }

            is CallResult.Failure -> {
            }
        }

    }
}

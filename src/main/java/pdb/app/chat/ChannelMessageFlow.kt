/*
 * Wraps a flow of ChatClient values so that each client emitted upstream becomes one awaited
 * message query result for the fixed channel, emitted in the same order.
 */
package pdb.app.chat

import io.getstream.chat.android.client.ChatClient

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ChannelMessageFlow(
    private val source: Flow<ChatClient>,
    private val channelId: String
) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) {
        source.collect(ChannelMessageCollector(collector, channelId))
    }
}

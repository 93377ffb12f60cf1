/*
 * Turns each ChatClient it receives into a query for 20 messages of one channel, awaits that
 * query, then emits its result downstream.
 */
package pdb.app.chat

import io.getstream.chat.android.client.ChatClient

import kotlinx.coroutines.flow.FlowCollector

internal class ChannelMessageCollector(
    private val collector: FlowCollector<Any?>,
    private val channelId: String
) : FlowCollector<ChatClient> {
    override suspend fun emit(value: ChatClient) {
        val queryChannelRequest = ChannelQueries.queryMessages(value, channelId, 20).await()
        collector.emit(queryChannelRequest)
    }
}

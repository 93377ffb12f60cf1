/*
 * Lazily builds a log line for a channel-updated event, formatting the event only when invoked.
 */
package pdb.app.chat

import io.getstream.chat.android.client.events.ChannelUpdatedEvent

class ChannelUpdatedLogMessage(
    private val event: ChannelUpdatedEvent
) : () -> String {
    override fun invoke(): String {
        return "ChannelUpdatedEvent $event"
    }
}

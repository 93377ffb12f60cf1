/*
 * Picks an EventResult for each incoming chat event under a filter. handleChatEvent takes the base
 * class result unchanged and logs the event and the result. Cid and channel-scoped events are
 * matched by type, and anything unmatched falls back to the base class. Member events count only
 * when the member's userId equals the current user's id. Those checks then read the channels map
 * held in ChannelsState.
 */
package unnamed

import io.getstream.chat.android.models.Channel
import io.getstream.chat.android.models.FilterObject
import io.getstream.chat.android.models.Member

/**
 * Logs every handled chat event and resolves cid and channel events against the
 * tracked channels and the current user.
 */
open class ChatEventHandler(private val channels: ChannelsState, private val clientState: ChatClientState) : ChatEventHandlerBase() {

    /**
     * The result comes from the base implementation unchanged; only logging is added around it.
     */
    override fun handleChatEvent(event: IncomingChatEvent, filter: FilterObject, cachedChannel: Channel?): EventResult {
        val result = super.handleChatEvent(event, filter, cachedChannel)
        Logger.debug("STREAM_DEBUG") { "handleChatEvent Event:" + event}
        Logger.debug("STREAM_DEBUG") { "handleChatEvent Result:" + result}

        return result
    }

    override fun handleCidEvent(event: ChannelIdEvent, filter: FilterObject): EventResult {

        // Channel, notice and change events succeed with their own cid without reading the
        // channels map; only member events are checked against it.
        return when (event) {
            is ChannelCidEvent -> EventResult.Success(event.cid)
            is ChannelNoticeEvent -> EventResult.Success(event.cid)
            is MemberCidEvent -> resolveMemberStateForCid(event.cid, event.member)
            is ChannelChangeEvent -> EventResult.Success(event.cid)
            else -> super.handleCidEvent(event, filter)
        }
    }



    override fun handleChannelEvent(
        event: ChannelScopedEvent,
        filter: FilterObject,
        cachedChannel: Channel?
    ): EventResult {
        return when (event) {
            is ChannelMessageEvent -> resolveMessageState(event, cachedChannel)
            is ChannelMemberCidEvent -> resolveMemberStateForCid(event.title, event.member)
            is ChannelMemberEvent -> resolveMemberState(cachedChannel, event.member)
            else -> super.handleChannelEvent(event, filter, cachedChannel)
        }
    }

    /**
     * Gives Loaded only for a non-null channel whose cid is missing from a non-null map; for
     * example cid "a" with map keys {"b"} gives Loaded, and with {"a"} gives Skip. A null map or
     * null channel also gives Skip.
     */
    private fun resolveChannelState(channel: Channel?): EventResult {
        val value = channels.value
        return if (value != null && channel != null) {
            when (value.containsKey(channel.cid)) {
                true -> EventResult.Skip
                else -> EventResult.Loaded(channel)
            }
        } else {
            EventResult.Skip
        }
    }

    /**
     * This is the reverse test of resolveChannelState: a cid already in the map gives Cid, while
     * an absent cid or a null map gives Skip.
     */
    fun resolveCidState(cid: String): EventResult {
        val value = channels.value ?: return EventResult.Skip
        return when (value.containsKey(cid)) {
            true -> EventResult.Cid(cid)
            else -> EventResult.Skip
        }
    }

    /**
     * Messages of type "system" are skipped before any channel lookup.
     */
    private fun resolveMessageState(event: ChannelMessageEvent, channel: Channel?): EventResult =
        if (event.message.type == "system") {
            EventResult.Skip
        } else {
            resolveChannelState(channel)
        }

    /**
     * Only events about the current user go on to the channel check; events about other members
     * give Skip.
     */
    fun resolveMemberState(channel: Channel?, member: Member): EventResult =
        if (clientState.user.value?.id == member.userId) resolveChannelState(channel) else EventResult.Skip

    private fun resolveMemberStateForCid(cid: String, member: Member): EventResult =
        if (member.userId == clientState.user.value?.id) resolveCidState(cid) else EventResult.Skip

    companion object
}

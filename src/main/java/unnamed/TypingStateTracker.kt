/*
 * Tracks which users are typing in one channel. Each user's entry is backed by a TypingTimeout
 * whose onTimeout callback stops that user. Every start or stop reports the full state map, plus a
 * TypingEvent listing users ordered by created_at, through onUpdated.
 */
package unnamed

import io.getstream.chat.android.models.TypingEvent
import kotlinx.coroutines.CoroutineScope

class TypingStateTracker(
    val channelId: String,
    val coroutineScope: CoroutineScope,
    private val timeoutMs: Long = 7_000L,
    private val onUpdated: (Map<String, UserTypingState>, TypingEvent) -> Unit,
) {
    private val typingJobs = LinkedHashMap<String, TypingTimeout>()

    fun setTyping(userId: String, event: UserTypingState?) {
        // A null state means the user stopped typing.
        if (event == null) stopTyping(userId) else startTyping(userId, event)
    }
    
    private fun startTyping(id: String, event: UserTypingState) {
        val timeout = TypingTimeout(coroutineScope, event, id, timeoutMs = timeoutMs, onTimeout = {
            stopTyping(it)
        })
        // The previous timeout for the same user is cancelled, so only the newest one can remove
        // the entry.
        typingJobs[id]?.cancel()
        typingJobs[id] = timeout
        onUpdated(getActiveEvents(), buildTypingEvent())
    }

    private fun stopTyping(id: String) {
        // This is also reached from the timeout callback, and onUpdated fires even when the user
        // was not tracked.
        typingJobs[id]?.cancel()
        typingJobs.remove(id)
        onUpdated(getActiveEvents(), buildTypingEvent())
    }

    private fun getActiveEvents(): Map<String, UserTypingState> {
        return typingJobs.mapValues { it.value.typingEvent }
    }

    private fun buildTypingEvent(): TypingEvent {
        val allValidEvents = typingJobs.values
            .map { it.typingEvent }
            .sortedWith { typingEvent1, typingEvent2 ->
                compareValues(typingEvent1.created_at, typingEvent2.created_at)
            }
        val userList = allValidEvents.map { it.user }
        return TypingEvent(channelId, userList)
    }
}

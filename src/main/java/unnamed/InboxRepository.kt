package unnamed

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import pdb.app.common.UserContext
import pdb.app.repo.inbox.Summary

/**
 * The signed-in user's unread notification counts (likes, replies and mentions, awards, system),
 * read from the server's notification summary; a page that shows one kind clears its badge.
 */
class InboxRepository(private val userId: String) : ContextAttachment {

    private val api by lazy { ApiProvider.retrofit.create(InboxApi::class.java) }

    private val summary = MutableStateFlow(Summary())

    /** The counts are read once the user's context takes this on, so the inbox badges show them before the inbox opens. */
    override fun onAttach(lifecycle: Lifecycle) {
        lifecycle.coroutineScope.launch { runCatching { refresh() } }
    }

    /** The counts last read (or cleared). */
    fun summaryFlow(): StateFlow<Summary> = summary

    /** Reads the counts again, then follows them. */
    fun observeSummary(): Flow<Summary> = flow {
        refresh()
        emitAll(summary)
    }

    suspend fun refresh() {
        val r = api.getNotificationSummaries(userId)
        val data = r.data
        if (!isError(r.error, false) && data != null) {
            summary.value = data.summary
        }
    }

    /** Clears a badge locally once its page has been seen. */
    fun resetInboxBadge(update: Summary.() -> Summary) {
        summary.value = summary.value.update()
    }
}

/** The user's inbox counts, one repository per user context. */
fun UserContext.inboxRepo(): InboxRepository =
    getAttachment(InboxRepository::class.java) ?: InboxRepository(getUserId()).also { attach(it) }

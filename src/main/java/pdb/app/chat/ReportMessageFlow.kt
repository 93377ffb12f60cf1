/*
 * Hides a message while reporting and blocking its author, running both concurrently in the
 * caller's scope. It waits for both, records a tracking event for the author, then decides whether
 * to call done.
 */
package pdb.app.chat

import io.getstream.chat.android.models.Message
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import pdb.app.common.track.Track
import unnamed.handleError

class ReportMessageFlow(
    private val message: Message,
    private val done: () -> Unit,
    private val viewModel: ChatViewModel
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        val hideMessage = scope.async {
            HideMessageRequest(message).invoke()
        }
        val reportAndBlockUser = scope.async {
            ReportMessageAsync(viewModel, message).invoke()
        }
        hideMessage.await()
        val result = reportAndBlockUser.await()
        Track.instance.reportAndBlock(message.user.id)
        // done runs when the error code is E40374, which skips handleError, or when the silent
        // handleError call returns false for any other code.
        if (result.error.code == "E40374" || !result.error.handleError(showToast = false)) {
            done()
        }
    }
}

/*
 * Turns keystrokes into repeated typing-started signals and one typing-stopped signal. Each
 * startTyping call restarts a one-second timer that clears the typing flag. While the flag is set,
 * a keep-alive coroutine calls onTypingStarted every three seconds. Once it sees the flag cleared,
 * it calls onTypingStopped. All jobs share one scope, which cancel shuts down.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class TypingIndicator(
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Default),
    private val onTypingStarted: () -> Unit,
    private val onTypingStopped: () -> Unit
) {
    private var typing: Boolean = false
    private var keepAliveJob: Job? = null
    private var stopTypingJob: Job? = null

    /**
     * Clearing the flag stops nothing at once. The keep-alive loop notices on its next check, up
     * to three seconds later.
     */
    fun setTyping(isTyping: Boolean) {
        typing = isTyping
        if (isTyping) {
            startKeepAlive()
        }
    }

    /**
     * Only the first call after a stop starts the keep-alive. Later calls just push the one-second
     * stop deadline back.
     */
    fun startTyping() {
        if (!typing) {
            setTyping(true)
        }

        stopTypingJob?.cancel()
        stopTypingJob = scope.launch {
            stopTypingAfterDelay()
        }
    }

    private suspend fun stopTypingAfterDelay() {
        delay(1000)
        setTyping(false)
    }

    fun startKeepAlive() {
        keepAliveJob?.cancel()
        keepAliveJob = scope.launch {
            while (typing) {
                onTypingStarted()
                delay(3000)
            }
            onTypingStopped()
        }
    }

    /**
     * After the scope is cancelled no coroutine can report the stop, so onTypingStopped is called
     * directly here.
     */
    fun cancel() {
        scope.coroutineContext.cancel()
        if (typing) {
            setTyping(false)
        }
        onTypingStopped()
    }
}

package unnamed

/**
 * Opens a chat with a user while reporting its progress.
 */
object ChatStarter {
    /**
     * Opens the chat with [userId]; [onState] hears LOADING first, then SUCCESS or ERROR. [source]
     * names where the chat was started from.
     */
    suspend fun startChatWithState(userId: String, onState: (LoadState) -> Unit, source: Any? = null) {
        onState(LoadState.LOADING)
        try {
            openChat(userId, source as? String)
            onState(LoadState.SUCCESS)
        } catch (e: kotlinx.coroutines.CancellationException) {
            onState(LoadState.NONE)
            throw e
        } catch (e: Throwable) {
            Logger3.error("ChatStarter", e)
            onState(LoadState.ERROR)
        }
    }
}

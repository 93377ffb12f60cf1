package unnamed

import pdb.app.common.UserContext

internal data class MarkReadFortuneTask(
    override val id: String,
    override val retryIfError: Boolean = true,
    override val oneshot: Boolean = true
): ReadTask {
    override suspend fun execute(firstRun: Boolean) {
        // The status tree refresh runs only after the request's error has been passed to
        // checkError.
        checkError(RepositoryExecutor.request(FortuneApi::class.java) {
            it.readFortune(id)
        }.error)
        UserContext.current().getStatusTree().resetBadge("subconscious")
    }

    override fun onSuccess() {
    }

    /**
     * A failure is only logged with the fortune id; retryIfError decides whether another attempt
     * follows.
     */
    override fun onError(t: Throwable) {
        Analytics3.track("markReadFortuneError") {
            putString("id", id)
        }
    }
}

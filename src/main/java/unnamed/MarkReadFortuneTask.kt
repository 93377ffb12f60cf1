package unnamed

import pdb.app.common.UserContext

internal data class MarkReadFortuneTask(
    override val id: String,
    private val retryIfError: Boolean = true,
    private val oneshot: Boolean = true
): ReadTask {
    override fun isOneshot() = oneshot
    override suspend fun run(canceled: Boolean) {
        // The status tree refresh runs only after the request's error has been passed to
        // checkError.
        checkError(RepositoryExecutor.request(FortuneApi::class.java) {
            it.readFortune(id)
        }.error)
        UserContext.session.statusTree.refresh("subconscious")
    }

    override fun onSuccess() {
    }

    /**
     * A failure is only logged with the fortune id; isRetryIfError decides whether another attempt
     * follows.
     */
    override fun onError(t: Throwable) {
        Analytics3.track("markReadFortuneError") {
            putString("id", id)
        }
    }

    override fun isRetryIfError() = retryIfError
}

package unnamed

import pdb.app.repo.irl.IRLReadBody

/**
 * Queued task telling the server that [viewerId] has seen the Connect stories of [userId]; retried
 * on failure and dropped after its attempts.
 */
data class OptionImpl(
    val userId: String,
    val viewerId: String,
    override val id: String = "irlRead:$viewerId:$userId",
    override val retryIfError: Boolean = true,
    override val oneshot: Boolean = true,
) : ReadTask {
    override suspend fun execute(firstRun: Boolean) {
        val result = RepositoryExecutor.request(IrlApi::class.java) { it.markIrlRead(IRLReadBody(userId)) }
        if (result.error.code.isNotEmpty()) {
            throw IllegalStateException("mark read failed: ${result.error.code}")
        }
    }

    override fun onSuccess() {
    }

    override fun onError(t: Throwable) {
        t.logError()
    }
}

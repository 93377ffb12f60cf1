package unnamed

/**
 * A small request sent in the background by TaskSendQueue, one at a time, keyed by id.
 */
interface ReadTask {
    val id: String

    /** Up to three attempts are made when true, one otherwise. */
    val retryIfError: Boolean

    /** A task that failed all its attempts is dropped when true, queued again otherwise. */
    val oneshot: Boolean

    /**
     * Sends the request; throws when it fails. firstRun is false on a retry.
     */
    suspend fun execute(firstRun: Boolean)

    fun onSuccess()

    fun onError(t: Throwable)
}

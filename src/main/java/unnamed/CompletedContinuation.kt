/*
 * Holds a finished result with its optional cancellation callbacks; it counts as cancelled only
 * once cancelCause is set.
 */
package unnamed

private data class CompletedContinuation(
    @JvmField
    val result: Any?,
    @JvmField
    val cancelHandler: CancelHandler? = null,
    @JvmField
    val onCancellation: ((cause: Throwable) -> Unit)? = null,
    @JvmField
    val idempotentResume: Any? = null,
    @JvmField
    val cancelCause: Throwable? = null
) {
    val isCancelled: Boolean get() = cancelCause != null

    /**
     * Hands each non-null callback to q with the cause, the cancel handler before onCancellation,
     * and returns Unit.
     */
    fun invokeHandlers(q: CancellableContinuationImpl<*>, cause: Throwable)= run {
        cancelHandler?.let { q.callCancelHandler(it, cause) }
        onCancellation?.let { q.callOnCancellation(it, cause) }
        Unit
    }
}

package unnamed

import kotlin.coroutines.Continuation

/**
 * Modes 1 and 2 are cancellable; mode 2 is also reusable.
 */
internal fun isCancellableMode(mode: Int): Boolean = mode == 1 || mode == 2

internal fun isReusableMode(mode: Int): Boolean = mode == 2

/**
 * Dispatches the given continuation [delegate]'s coroutine according to its resume mode.
 */
internal fun <T> DispatchedTask<T>.dispatch(mode: Int) {
    val delegate = this.delegate
    // mode 4 requests an undispatched resume
    val undispatched = mode == 4
    // The fast path applies only when the requested mode and this task's resumeMode agree on
    // cancellability; otherwise the result is delivered through resume.
    if (!undispatched && delegate is DispatchedContinuation<*> && isCancellableMode(mode) == isCancellableMode(resumeMode)) {
        // dispatch directly using this instance's Runnable implementation
        val dispatcher = delegate.dispatcher
        val context = delegate.context
        if (dispatcher.isDispatchNeeded(context)) {
            dispatcher.dispatch(context, this)
        } else {
            // No dispatch is needed, so the task runs on the current thread through the unconfined
            // event loop.
            resumeUnconfined()
        }
    } else {
        // undispatched mode was requested or the delegate is not a DispatchedContinuation
        resume(delegate, undispatched)
    }
}

internal fun DispatchedTask<*>.resumeUnconfined() {
    val eventLoop = ThreadLocalEventLoop.eventLoop
    if (eventLoop.isUnconfinedLoopActive) {
        // When unconfined loop is active -- queue the task on it
        eventLoop.dispatchUnconfined(this)
    } else {
        // Otherwise, run the unconfined loop until it has no more events
        eventLoop.runUnconfinedEventLoop(this) {
            resume(delegate, undispatched = true)
        }
    }
}

internal fun <T> DispatchedTask<T>.resume(delegate: Continuation<T>, undispatched: Boolean) {
    // This resume is never cancellable. The result is always delivered to delegate continuation.
    val state = takeState()
    val exception = getExceptionalResult(state)
    val result = if (exception != null) Result.failure(exception) else Result.success(getSuccessfulResult(state))
    // An undispatched resume requires the delegate to be a DispatchedContinuation; any other type
    // fails the cast.
    if (undispatched) {
        (delegate as DispatchedContinuation<T>).resumeUndispatchedWith(result)
    } else {
        delegate.resumeWith(result)
    }
}

private inline fun EventLoop.runUnconfinedEventLoop(
    task: DispatchedTask<*>,
    block: () -> Unit
) {
    // The use count rises before the block and falls in finally, so it stays balanced even when
    // the block throws.
    incrementUseCount(unconfined = true)
    try {
        block()
        // Drain events queued by nested resumes here, rather than letting them nest deeper on the
        // stack.
        while (true) {
            if (!processUnconfinedEvent()) break
        }
    } catch (e: Throwable) {
        // failures while running the loop are reported to the task
        task.handleFatalException(e, null)
    } finally {
        decrementUseCount(unconfined = true)
    }
}

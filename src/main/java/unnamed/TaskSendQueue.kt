/*
 * Sends ReadTasks one at a time in the given scope. The task being sent stays at the head of the
 * queue until it succeeds or its last attempt fails. activeCount acts as a 0/1 flag, so only one
 * sender runs at a time. Both enqueue and the completion handler claim the flag with compareAndSet
 * before calling sendNext. Enqueuing first cancels and drops any queued task with the same id.
 */
package unnamed

import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class TaskSendQueue(private val coroutineScope: CoroutineScope) {
    private val activeCount = AtomicInteger(0)
    private val queue = LinkedBlockingQueue<ReadTask>()
    private var sendJob: Job? = null

    fun enqueue(task: ReadTask) {
        cancelById(task.id)
        queue.add(task)
        // Nothing currently sending, start sending
        if (activeCount.compareAndSet(0, 1)) {
            sendNext()
        }
    }

    fun cancelById(id: String) {
        // Only the head can be running, so only a matching head needs its job cancelled; other
        // matches are simply removed.
        if (queue.peek()?.id == id) {
            sendJob?.cancel()
        }
        queue.removeAll { it.id == id }
    }

    private fun sendNext() {
        activeCount.set(1)
        // The task is peeked, not polled, so it stays at the head while sending and cancelById can
        // recognise it.
        val randomReadTask = queue.peek()
        if (randomReadTask != null) {
            sendJob = launchSend(randomReadTask)
            return
        } else {
            activeCount.set(0)
            return
        }
    }

    private fun launchSend(task: ReadTask): Job {
        var lastError: Throwable? = null
        return coroutineScope
            .launch {
                // Retries wait attempt squared seconds (1 s before the second try, 4 s before the
                // third), and execute receives true only on the first attempt.
                val maxAttempts = if (task.retryIfError) 3 else 1
                (0..<maxAttempts).forEach { attempt ->
                    try {
                        if (attempt > 0) delay(attempt * attempt * 1000L)
                        task.execute(attempt == 0)
                        try {
                            queue.poll()
                            task.onSuccess()
                        } catch (e: Throwable) {
                            AppLogger.e("SendingQueue", e)
                        }
                        return@launch
                    } catch (e: Throwable) {
                        // Cancellation is rethrown so a cancelled send stops at once instead of
                        // counting as a failed attempt.
                        if (e is CancellationException) throw e
                        AppLogger.e("SendingQueue", e)
                        lastError = e
                    }
                }
                // The task is polled only if it is still the head, since cancelById may already
                // have removed it.
                if (queue.peek() == task) {
                    queue.poll()
                }
                task.onError(requireNotNull(lastError))
                if (!task.oneshot) {
                    // activeCount is still 1 here, so enqueue only appends the task and the
                    // completion handler later resends it.
                    enqueue(task)
                }
            }.apply {
                // This runs after success, failure or cancellation. It releases the flag and
                // claims it again only if tasks remain.
                this.invokeOnCompletion {
                    activeCount.set(0)
                    if (!queue.isEmpty() && activeCount.compareAndSet(0, 1)) {
                        sendNext()
                    }
                }
            }
    }

}

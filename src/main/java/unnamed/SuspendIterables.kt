/*
 * combineAll awaits all deferreds into a list, empty when none; forEachSuspend joins each job
 * sequentially.
 */
@file:JvmName("SuspendIterables")

package unnamed

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.awaitAll

suspend fun <T> Collection<Deferred<T>>.combineAll(): List<T> = if (any())
    this.awaitAll()
else listOf()

suspend fun Collection<Job>.forEachSuspend() {
    forEach { it.join() }
}

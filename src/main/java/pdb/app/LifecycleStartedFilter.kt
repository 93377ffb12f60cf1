/*
 * Flow collector that passes each UserInfo downstream only while the app process lifecycle is at
 * least STARTED. Values that arrive in the background are dropped, not held back.
 */
package pdb.app

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import kotlinx.coroutines.flow.FlowCollector
import pdb.app.repo.user.UserInfo

class LifecycleStartedFilter(private val downstream: FlowCollector<Any?>) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // The cast makes any non-UserInfo value fail with ClassCastException.
        val info = value as UserInfo
        val currentState = ProcessLifecycleOwner.get().lifecycle.currentState
        if (currentState.isAtLeast(Lifecycle.State.STARTED)) {
            downstream.emit(value)
        }
    }
}

/*
 * A no-argument function that, when invoked, removes the given observer from the process-wide
 * lifecycle owner's lifecycle.
 */
package pdb.app

import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ProcessLifecycleOwner

class ObserverRemoval(
    private val observer: LifecycleEventObserver,
) : Function0<Unit> {
    override fun invoke() {
        ProcessLifecycleOwner.get().lifecycle.removeObserver(observer)
    }
}

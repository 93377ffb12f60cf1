/*
 * Registers a destroy callback on the owner's lifecycle that sets the view model's archived
 * watcher to null, so the model no longer keeps that reference.
 */
package pdb.app.inbox

import androidx.lifecycle.LifecycleOwner
import unnamed.LifecycleHelper

class ObserveLifecycleResumeCoroutine(
    private val lifecycleOwner: LifecycleOwner,
    private val model: InboxViewModel,
) {
    suspend fun invoke() {
        LifecycleHelper.doOnDestroy(lifecycleOwner.lifecycle) {
            model.archivedWatcher = null
        }
    }
}

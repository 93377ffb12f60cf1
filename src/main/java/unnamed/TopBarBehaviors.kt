/*
 * Helpers reach a view's top-bar scroll behavior through its CoordinatorLayout params. They enable
 * it after a 16 ms delay, or pin its translate factor and disable it.
 */
package unnamed

import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import pdb.app.base.common.NestedAppTopBarScrollBehavior

fun View.enableBarBehavior(lifecycle: Lifecycle) {
    lifecycle.coroutineScope.launch {
        delay(16)
        findBarBehavior()?.enabled = true
    }
}

fun View.findBarBehavior(): NestedAppTopBarScrollBehavior? {
    // Requires CoordinatorLayout params, or the cast throws; a behavior of another type gives
    // null.
    return (layoutParams as CoordinatorLayout.LayoutParams).behavior as? NestedAppTopBarScrollBehavior
}

fun View.setBarOffset(offset: Float = 1f) {
    findBarBehavior()?.apply {
        translateFactor = offset
        enabled = false
    }
}

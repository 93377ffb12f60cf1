package unnamed

import android.view.View
import pdb.app.base.common.NestedContentBarScrollBehavior

/**
 * The NestedContentBarScrollBehavior that moves [view]: the one on the view itself or on the
 * nearest ancestor that is a direct child of a CoordinatorLayout.
 */
fun findContentBarScrollBehavior(view: View): NestedContentBarScrollBehavior? {
    var current: View? = view
    while (current != null) {
        val behavior = current.behavior
        if (behavior != null) {
            return behavior as? NestedContentBarScrollBehavior
        }
        current = current.parent as? View
    }
    return null
}

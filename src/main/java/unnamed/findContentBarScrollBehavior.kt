package unnamed

import android.view.View
import pdb.app.base.common.NestedContentBarScrollBehavior

/** The content-bar behavior of [view] or of the nearest ancestor that has one. */
fun findContentBarScrollBehavior(view: View): NestedContentBarScrollBehavior? {
    var current: View? = view
    while (current != null) {
        (current.behavior as? NestedContentBarScrollBehavior)?.let { return it }
        current = current.parent as? View
    }
    return null
}

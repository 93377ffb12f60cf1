package unnamed

import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.Lifecycle
import java.util.WeakHashMap
import pdb.app.base.common.OffsetTopLayoutBehavior

/**
 * Makes this view the header bar of a content scroller in a CoordinatorLayout: it gets an
 * [OffsetTopLayoutBehavior], so it moves down by the offset the content behavior gives it.
 */
fun View.setupContentBar() {
    val params = layoutParams as? CoordinatorLayout.LayoutParams ?: return
    if (params.behavior !is OffsetTopLayoutBehavior) {
        params.behavior = OffsetTopLayoutBehavior(context, null)
        layoutParams = params
    }
}

/**
 * Lays the coordinator out again whenever the bar's height changes (for example after its texts
 * are bound), until [lifecycle] is destroyed.
 */
fun View.bindContentBar(lifecycle: Lifecycle) {
    if (boundContentBars.containsKey(this)) return
    val listener = View.OnLayoutChangeListener { v, _, top, _, bottom, _, oldTop, _, oldBottom ->
        if (bottom - top != oldBottom - oldTop) {
            (v.parent as? View)?.requestLayout()
        }
    }
    addOnLayoutChangeListener(listener)
    boundContentBars[this] = listener
    lifecycle.doOnDestroy {
        removeOnLayoutChangeListener(listener)
        boundContentBars.remove(this)
    }
}

/** The bars already bound, so a bar gets one listener however often it is bound. */
private val boundContentBars = WeakHashMap<View, View.OnLayoutChangeListener>()

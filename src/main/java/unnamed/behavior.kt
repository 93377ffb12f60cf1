package unnamed

import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout

/** The behavior set on this view's CoordinatorLayout params; null when its parent is no CoordinatorLayout. */
val View.behavior: CoordinatorLayout.Behavior<*>?
    get() = (layoutParams as? CoordinatorLayout.LayoutParams)?.behavior

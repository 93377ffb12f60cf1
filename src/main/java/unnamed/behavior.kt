package unnamed

import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout

/** The coordinator behavior set on this view's layout params, if it sits in a CoordinatorLayout. */
val View.behavior: CoordinatorLayout.Behavior<*>?
    get() = (layoutParams as? CoordinatorLayout.LayoutParams)?.behavior

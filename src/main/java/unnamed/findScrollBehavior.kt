package unnamed

import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import pdb.app.base.common.NestedContentBarScrollBehavior

/**
 * The content-bar scroll behaviour this view has in its CoordinatorLayout, if any.
 */
fun View.findScrollBehavior(): NestedContentBarScrollBehavior? =
    (layoutParams as? CoordinatorLayout.LayoutParams)?.behavior as? NestedContentBarScrollBehavior

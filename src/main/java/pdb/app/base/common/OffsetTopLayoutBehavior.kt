/*
 * Lays the child out normally, then shifts it down by offsetTop when it is set.
 * NestedContentBarScrollBehavior sets offsetTop so the header lines up with the offset content.
 */
package pdb.app.base.common

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat

class OffsetTopLayoutBehavior(
    context: Context, attrs: AttributeSet?
) : CoordinatorLayout.Behavior<View>(context, attrs) {
    internal var offsetTop: Int? = null

    override fun onLayoutChild(parent: CoordinatorLayout, child: View, layoutDirection: Int): Boolean {
        parent.onLayoutChild(child, layoutDirection)
        offsetTop?.let { ViewCompat.offsetTopAndBottom(child, it) }
        return true
    }
}

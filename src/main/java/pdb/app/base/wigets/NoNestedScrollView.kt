/*
 * A NestedScrollView that takes every vertical nested pre-scroll from its children without
 * scrolling itself.
 */
package pdb.app.base.wigets

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.widget.NestedScrollView

/**
 * 吞掉子视图的纵向嵌套预滚动
 */
@StabilityInferred(parameters = 1)
class NoNestedScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = -1,
) :
    NestedScrollView(context, attrs, defStyleAttr) {

    override fun onNestedPreScroll(target: View, dx: Int, dy: Int, consumed: IntArray, type: Int) {
        // Claiming all of dy leaves the child nothing to scroll vertically, and since super is not
        // called nothing is passed further up, while dx stays unconsumed.
        consumed[1] = dy
    }
}

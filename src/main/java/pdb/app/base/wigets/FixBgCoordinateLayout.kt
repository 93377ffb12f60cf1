/*
 * Paints a window-background rectangle behind one chosen child before normal drawing, extending it
 * below that child by a configurable height. onFinishInflate makes the child with a
 * NestedAppTopBarScrollBehavior the target, and takes offsetHeight from a
 * NestedContentBarScrollBehavior's maxPullHeight. It also inherits scroll-state tracking from its
 * parent class.
 */
package pdb.app.base.wigets

import unnamed.getColorCompat

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.children
import pdb.app.base.R
import pdb.app.base.common.NestedAppTopBarScrollBehavior
import pdb.app.base.common.NestedContentBarScrollBehavior

class FixBgCoordinateLayout @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    style: Int = -1
) : CoordinatorLayoutWithScrollState(context, attributeSet, style)
{
    var targetVisibleContentView: View? = null
    private val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = context.getColorCompat(R.color.window_bg)
    }
    var offsetHeight = 0

    override fun draw(canvas: Canvas) {
        targetVisibleContentView?.let {
            // Drawn before super.draw so the rectangle sits under all content; it spans the full
            // width from the target's top to its bottom plus offsetHeight.
            canvas.drawRect(0F, it.top.toFloat(), width.toFloat(), it.bottom.toFloat() + offsetHeight, backgroundPaint)
        }

        super.draw(canvas)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        // If several children have the same behavior type, the last one in child order wins.
        children.forEach {
            when(val behavior = (it.layoutParams as? CoordinatorLayout.LayoutParams)?.behavior ) {
                is NestedAppTopBarScrollBehavior -> targetVisibleContentView = it
                is NestedContentBarScrollBehavior -> offsetHeight = behavior.maxPullHeight
                else -> Unit
            }
        }
    }
}

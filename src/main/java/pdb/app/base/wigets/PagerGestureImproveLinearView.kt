/*
 * A LinearLayout that hands every touch event to a PagerGestureHelper before normal dispatch. It
 * forwards its verticalGesture and discardY settings to that helper whenever they are assigned.
 */
package pdb.app.base.wigets

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.LinearLayout

import unnamed.PagerGestureHelper

open class PagerGestureImproveLinearView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    style: Int = -1
) : LinearLayout(context, attributeSet, style) {
    private val gestureHelper = PagerGestureHelper(this)

    var verticalGesture = false
        set(value) {
            gestureHelper.setVerticalGesture(value)
            field = value
        }

    /**
     * The initial -1 is not sent to the helper. The helper only receives a value once the property
     * is assigned.
     */
    var discardY = -1f
        set(value) {
            field = value
            gestureHelper.setDiscardY(value)
        }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // The helper sees each event before the children receive it through super. The return
        // value comes from super alone.
        gestureHelper.onDispatchTouchEvent(ev)
        return super.dispatchTouchEvent(ev)
    }
}

/*
 * Watches touch events before they reach the children of this ConstraintLayout. It calls onMoved
 * at most once per gesture, when the finger moves vertically more than 10 dp. Each event is still
 * handed to the normal dispatch, so children handle it as usual.
 */
package pdb.app.search.result

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.constraintlayout.widget.ConstraintLayout
import kotlin.math.abs
import unnamed.dpToPx

class SearchRootContainer @JvmOverloads constructor(
        context: Context, attributeSet: AttributeSet? = null, style: Int = 0
) : ConstraintLayout(context, attributeSet, style) {

    private val touchSlop: Int = dpToPx(10, context)
    private var startY = 0f
    private var lastY = 0f
    private var hasMoved = false
    /**
     * Left null, a threshold crossing only sets hasMoved and nothing else happens.
     */
    var onMoved: (() -> Unit)? = null

    // Reports the first vertical movement beyond the slop once per gesture.
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        when (ev?.action) {
            MotionEvent.ACTION_DOWN -> {
                lastY = ev.y
                startY = lastY
                hasMoved = false
            }
            MotionEvent.ACTION_MOVE -> {
                if (!hasMoved &&
                        (abs(ev.y - startY) > touchSlop || abs(ev.y - lastY) > touchSlop)) {
                    onMoved?.invoke()
                    hasMoved = true
                }
                lastY = ev.y
            }
        }
        // Always forwarded, so the result is whatever the normal dispatch returns.
        return super.dispatchTouchEvent(ev)
    }
}

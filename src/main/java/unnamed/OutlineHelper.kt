/*
 * The owning view forwards setOutlineBuilder, onMeasure, onSizeChanged and draw to this helper.
 * Each size report rebuilds the cached path, and draw clips only while that path is valid.
 */
package unnamed

import android.graphics.Canvas
import android.graphics.Path
import android.view.View

/**
 * Clips a view's drawing to the shape of its OutlineBuilder; with none set, drawing is untouched.
 */
class OutlineHelper(private val view: View) {

    private var outlineBuilder: OutlineBuilder? = null
    private val path = Path()
    /**
     * Stays false until a builder is set and the size is above zero, e.g. 0x0 before first layout.
     */
    private var pathValid = false

    fun getOutlineBuilder(): OutlineBuilder? = outlineBuilder

    fun setOutlineBuilder(builder: OutlineBuilder?) {
        outlineBuilder = builder
        updatePath(view.width, view.height)
        // Relayout lets the view pick up the new builder's minimum sizes.
        view.requestLayout()
        view.invalidate()
    }

    fun getMinimumWidth(): Int = outlineBuilder?.minimumWidth() ?: 0

    fun getMinimumHeight(): Int = outlineBuilder?.minimumHeight() ?: 0

    fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        updatePath(view.measuredWidth, view.measuredHeight)
    }

    fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        updatePath(w, h)
    }

    fun draw(canvas: Canvas, callSuper: (Canvas) -> Unit) {
        if (!pathValid) {
            callSuper(canvas)
            return
        }
        // Restoring to this checkpoint keeps the clip from leaking into later drawing on the
        // canvas.
        val checkpoint = canvas.save()
        canvas.clipPath(path)
        callSuper(canvas)
        canvas.restoreToCount(checkpoint)
    }

    private fun updatePath(width: Int, height: Int) {
        path.reset()
        val builder = outlineBuilder
        pathValid = builder != null && width > 0 && height > 0
        if (pathValid) {
            builder!!.buildOutline(width, height, path)
        }
    }
}

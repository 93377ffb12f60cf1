/*
 * A plain view that draws its backdrop effect over its own bounds. On each draw the helper first
 * refreshes its capture of the window, and then onDraw paints the processed bitmap and the overlay
 * colour. Every setter forwards to the one helper, which also wraps the saved instance state.
 */
package pdb.app.blur.view

import android.content.Context
import android.graphics.Canvas
import android.os.Parcelable
import android.util.AttributeSet
import android.view.View
import unnamed.VisualEffect

/**
 * A plain view that shows the content behind it through a visual effect (see
 * [BackdropVisualEffectHelper]), tinted with [overlayColor].
 */
open class BackdropVisualEffectView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * The helper is lazy, so it is built on first use and registers its pre-draw listener at that
     * point.
     */
    private val effectHelper: BackdropVisualEffectHelper by lazy { BackdropVisualEffectHelper(this) }

    var overlayColor: Int
        get() = effectHelper.getOverlayColor()
        set(value) = effectHelper.setOverlayColor(value)

    /**
     * The helper raises values below 1 to 1. With a size of 4, a 100×60 view gets a 25×15 buffer.
     */
    var simpleSize: Float
        get() = effectHelper.getSampleSize()
        set(value) = effectHelper.setSampleSize(value)

    var visualEffect: VisualEffect?
        get() = effectHelper.getVisualEffect()
        /**
         * This setter is renamed for JVM callers because setVisualEffect below has the same
         * signature.
         */
        @JvmName("assignVisualEffect")
        set(value) = effectHelper.setVisualEffect(value)

    fun setVisualEffect(effect: VisualEffect?) {
        effectHelper.setVisualEffect(effect)
    }

    fun setSampleSize(size: Float) {
        effectHelper.setSampleSize(size)
    }

    fun setShowDebugInfo(show: Boolean) {
        effectHelper.setShowDebugInfo(show)
    }

    override fun draw(canvas: Canvas) {
        // Skipped while another backdrop view paints the window, so this view is not in its backdrop.
        if (effectHelper.updateBackdrop()) return
        super.draw(canvas)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        effectHelper.drawEffect(canvas)
    }

    /**
     * A state that saveInstanceState did not produce goes straight to the superclass.
     */
    override fun onRestoreInstanceState(state: Parcelable?) {
        effectHelper.restoreInstanceState(state) { super.onRestoreInstanceState(it) }
    }

    override fun onSaveInstanceState(): Parcelable? {
        return effectHelper.saveInstanceState { super.onSaveInstanceState() }
    }
}

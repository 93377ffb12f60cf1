package pdb.app.blur

import android.content.Context
import android.graphics.Canvas
import android.os.Parcelable
import android.util.AttributeSet
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.constraintlayout.widget.ConstraintLayout
import pdb.app.blur.view.BackdropVisualEffectHelper
import unnamed.OutlineBuilder
import unnamed.OutlineHelper
import unnamed.VisualEffect
import kotlin.math.max

/**
 * Backdrop visual effect constraint layout.
 * This view can blur the bitmap of the content behind it.
 */
open class BackdropVisualEffectConstraintLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Both helpers are created on first access rather than at construction.
     */
    private val effectHelperLazy = lazy { BackdropVisualEffectHelper(this) }
    private val outlineHelperLazy = lazy { OutlineHelper(this) }

    private val effectHelper get() = effectHelperLazy.value
    private val outlineHelper get() = outlineHelperLazy.value

    init {
        // A ViewGroup skips onDraw by default, so the flag is cleared to make onDraw run and paint
        // the effect.
        super.setWillNotDraw(false)
    }

    override fun draw(canvas: Canvas) {
        // The helper reports true when this draw pass must be skipped
        if (effectHelper.updateBackdrop()) return
        // The whole default draw pass goes through the outline helper, which is handed the canvas
        // to draw into.
        outlineHelper.draw(canvas) { super.draw(it) }
    }

    /**
     * Override this method if you don't want to draw the overlay.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The effect is painted before the background and before the children, which are drawn
        // afterwards in dispatchDraw.
        effectHelper.drawEffect(canvas)
        // The background is painted again after the effect so that it sits over the blurred
        // backdrop.
        background?.draw(canvas)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        outlineHelper.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        // The helper passes the state it does not consume on to the superclass.
        effectHelper.restoreInstanceState(state) { super.onRestoreInstanceState(it) }
    }

    override fun onSaveInstanceState(): Parcelable? {
        // The superclass state is produced through the helper, so the helper can wrap it together
        // with its own state.
        return effectHelper.saveInstanceState { super.onSaveInstanceState() }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        outlineHelper.onSizeChanged(w, h, oldw, oldh)
    }

    /** see [View.getSuggestedMinimumHeight] */
    override fun getSuggestedMinimumHeight(): Int {
        // Reports whichever minimum is larger, so the outline helper can raise the minimum height
        // but never lower it.
        return max(super.getSuggestedMinimumHeight(), outlineHelper.getMinimumHeight())
    }

    /** see [View.getSuggestedMinimumWidth] */
    override fun getSuggestedMinimumWidth(): Int {
        return max(super.getSuggestedMinimumWidth(), outlineHelper.getMinimumWidth())
    }

    /**
     * This property controls the blur effect.
     */
    var visualEffect: VisualEffect?
        get() = effectHelper.getVisualEffect()
        set(value) = effectHelper.setVisualEffect(value)

    /**
     * The color is drawn on the view as an overlay.
     */
    @setparam:ColorInt
    var overlayColor: Int
        get() = effectHelper.getOverlayColor()
        set(value) = effectHelper.setOverlayColor(value)

    /**
     * Sample size for scaling the sourceBitmap.
     */
    var simpleSize: Float
        get() = effectHelper.getSampleSize()
        set(value) = effectHelper.setSampleSize(value)

    /**
     * Used to show some debugging information.
     */
    var showDebugInfo: Boolean
        get() = false
        set(value) = effectHelper.setShowDebugInfo(value)

    /**
     * Outline builder for custom shape.
     */
    var outlineBuilder: OutlineBuilder?
        get() {
            return outlineHelper.getOutlineBuilder()
        }
        set(value) = outlineHelper.setOutlineBuilder(value)
}

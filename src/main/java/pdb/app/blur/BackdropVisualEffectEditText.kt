/*
 * An edit text that blurs what lies behind it and paints that effect under its own text, inside an
 * optional rounded outline. Drawing flows through two helpers built on first use: draw first asks
 * the effect helper to refresh the backdrop, then hands super.draw to the outline helper, and
 * View.draw in turn calls onDraw, where the effect is painted before the text. The outline helper
 * also follows measuring and resizing, while the effect helper holds the effect settings and wraps
 * saved state. Attributes read once in init choose the blur, sample size and corner radius.
 */
package pdb.app.blur

import android.content.Context
import android.graphics.Canvas
import android.os.Parcelable
import android.util.AttributeSet
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import pdb.app.base.wigets.PBDEditTextView
import pdb.app.blur.view.BackdropVisualEffectHelper
import unnamed.OutlineBuilder
import unnamed.OutlineHelper
import unnamed.VisualEffect
import unnamed.clipToRoundedOutlineDp
import kotlin.math.max

/**
 * Backdrop visual effect edit text.
 * This view can blur the bitmap of the content behind it.
 *
 * @see BackdropVisualEffectTextView
 */
open class BackdropVisualEffectEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes style: Int = android.R.attr.editTextStyle,
) : PBDEditTextView(context, attrs, style) {

    /**
     * Declared before init so both lazy holders exist when init calls effectHelper; Kotlin runs
     * property initializers and init blocks in declaration order.
     */
    private val effectHelperLazy = lazy { BackdropVisualEffectHelper(this) }
    private val outlineHelperLazy = lazy { OutlineHelper(this) }

    private val effectHelper get() = effectHelperLazy.value
    private val outlineHelper get() = outlineHelperLazy.value

    init {
        val array = context.obtainStyledAttributes(attrs, R.styleable.BackdropFilterView)
        if (array.getBoolean(R.styleable.BackdropFilterView_bdf_fastBlur, false)) {
            effectHelper.setVisualEffect(FastBlurEffect())
        }
        // Zero doubles as not set: only a positive value reaches the helper, so zero or a negative
        // value keeps the helper's own sample size.
        val sampleSize = array.getFloat(R.styleable.BackdropFilterView_bdf_sampleSize, 0f)
        if (sampleSize > 0f) {
            effectHelper.setSampleSize(sampleSize)
        }
        // Int.MIN_VALUE marks an absent attribute, so an explicit 0 dp still clips to a
        // zero-radius outline.
        val roundedCorner = array.getInt(R.styleable.BackdropFilterView_bdf_roundedCornerDp, Int.MIN_VALUE)
        if (roundedCorner != Int.MIN_VALUE) {
            clipToRoundedOutlineDp(roundedCorner)
            clipToOutline = true
        }
        array.recycle()
    }

    val isEffectSuppressed get() = effectHelper.isEffectSuppressed()

    override fun draw(canvas: Canvas) {
        // The backdrop is refreshed only for a visible view with a non-empty size, when the effect
        // is not suppressed and no update is already running, so a draw reached during an update
        // does not start another.
        if (!isEffectSuppressed && visibility == VISIBLE && width > 0 && height > 0 &&
            !effectHelper.isUpdatingBackdrop()
        ) effectHelper.updateBackdrop()
        outlineHelper.draw(canvas) { super.draw(it) }
    }

    /**
     * Override this method if you don't want to draw the overlay.
     */
    override fun onDraw(canvas: Canvas) {
        // The effect is drawn before super.onDraw so the text lands on top of it.
        effectHelper.drawEffect(canvas)
        super.onDraw(canvas)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        outlineHelper.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        effectHelper.restoreInstanceState(state) { super.onRestoreInstanceState(it) }
    }

    override fun onSaveInstanceState(): Parcelable? {
        return effectHelper.saveInstanceState { super.onSaveInstanceState() }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        outlineHelper.onSizeChanged(w, h, oldw, oldh)
    }

    /** see [View.getSuggestedMinimumHeight] */
    override fun getSuggestedMinimumHeight(): Int {
        // Takes the larger of the two; a superclass minimum of 40 with an outline minimum of 56
        // gives 56.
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
    @get:ColorInt
    @setparam:ColorInt
    var overlayColor: Int
        get() = effectHelper.getOverlayColor()
        set(value) = effectHelper.setOverlayColor(value)

    /**
     * Sample size for scaling the sourceBitmap.
     */
    var sampleSize: Float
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

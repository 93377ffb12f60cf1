/*
 * Image view that paints a backdrop visual effect under its image and routes its whole drawing
 * through an outline helper. The constructor reads styled attributes that can install a
 * FastBlurEffect, a sample size and a rounded clip outline. Each draw() may first ask the effect
 * helper to refresh the backdrop, then draws through the outline helper. onDraw paints the effect,
 * then the background, then the image. Measure, size and saved-state calls are forwarded to the
 * two helpers.
 */
package pdb.app.blur.view

import android.content.Context
import android.graphics.Canvas
import android.os.Parcelable
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView

import kotlin.math.max

import pdb.app.blur.FastBlurEffect
import pdb.app.blur.R

import unnamed.OutlineBuilder
import unnamed.OutlineHelper
import unnamed.VisualEffect
import unnamed.clipToRoundedOutlineDp

/**
 * 背景 backdrop 效果
 */
open class BackdropVisualEffectImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private val effectHelper: BackdropVisualEffectHelper by lazy { BackdropVisualEffectHelper(this) }

    private val outlineHelper: OutlineHelper by lazy { OutlineHelper(this) }

    val isEffectApplied: Boolean
        get() = effectHelper.isEffectApplied()

    init {
        // Every value is read before recycle() below; the TypedArray must not be used after that
        // call.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.BackdropFilterView)

        if (typedArray.getBoolean(R.styleable.BackdropFilterView_bdf_fastBlur, false)) {
            effectHelper.setVisualEffect(FastBlurEffect())
        }

        // A default of 0 plus the positive filter means a missing, zero or negative attribute
        // leaves the helper's sample size unchanged, while a value such as 4 is passed on.
        typedArray.getFloat(R.styleable.BackdropFilterView_bdf_sampleSize, 0f)
            .takeIf { it > 0 }?.let { effectHelper.setSampleSize(it) }

        // Int.MIN_VALUE is a sentinel for an absent attribute, so an explicit 0 still installs a
        // rounded outline and turns on clipping.
        typedArray.getInt(R.styleable.BackdropFilterView_bdf_roundedCornerDp, Int.MIN_VALUE)
            .takeIf { it != Int.MIN_VALUE }?.let {
                clipToRoundedOutlineDp(it)
                clipToOutline = true
            }
        typedArray.recycle()
    }

    /**
     * All four conditions must hold. For example, a view still at width 0 before layout, or one
     * set to GONE, skips the backdrop update.
     */
    private fun shouldApplyEffect(): Boolean {
        return !isEffectApplied && visibility == VISIBLE && width > 0 && height > 0
    }

    override fun draw(canvas: Canvas) {
        // While the helper reports it is capturing, no new update is started, so a draw that
        // happens during a capture does not begin another one.
        if (shouldApplyEffect() && !effectHelper.isCapturing()) effectHelper.updateBackdrop()
        // View.draw runs inside the outline helper's lambda on the canvas it hands back.
        outlineHelper.draw(canvas) { super.draw(it) }
    }

    /**
     * 设置轮廓
     */
    var outlineBuilder: OutlineBuilder?
        get() {
            return outlineHelper.getOutlineBuilder()
        }
        set(value) = outlineHelper.setOutlineBuilder(value)

    /**
     * 设置覆盖颜色
     */
    var overlayColor: Int
        get() = effectHelper.getOverlayColor()
        set(value) {
            effectHelper.setOverlayColor(value)
        }

    /**
     * 降采样大小
     */
    var sampleSize: Float
        get() = effectHelper.getSampleSize()
        set(value) {
            effectHelper.setSampleSize(value)
        }

    fun setShowDebugInfo(boolean: Boolean) {
        effectHelper.setShowDebugInfo(boolean)
    }

    /**
     * The result is the larger of the two values, so a bigger outline minimum overrides the view's
     * default minimum. Width below follows the same rule.
     */
    override fun getSuggestedMinimumHeight(): Int {
        val default = super.getSuggestedMinimumHeight()
        val outline = outlineHelper.getMinimumHeight()
        return max(default, outline)
    }

    override fun getSuggestedMinimumWidth(): Int {
        val default = super.getSuggestedMinimumWidth()
        val outline = outlineHelper.getMinimumWidth()
        return max(default, outline)
    }

    /**
     * 设置可视效果
     */
    var visualEffect: VisualEffect?
        get() = effectHelper.getVisualEffect()
        set(value) {
            effectHelper.setVisualEffect(value)
        }

    /**
     * The order matters: effect first, then the background is drawn over it, then the image is
     * drawn on top.
     */
    override fun onDraw(canvas: Canvas) {
        effectHelper.drawEffect(canvas)
        background?.draw(canvas)
        super.onDraw(canvas)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        outlineHelper.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        // The superclass restore is passed as a lambda, so the helper decides what state reaches
        // it.
        effectHelper.restoreInstanceState(state) { super.onRestoreInstanceState(it) }
    }

    override fun onSaveInstanceState(): Parcelable? {
        return effectHelper.saveInstanceState { super.onSaveInstanceState() }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        outlineHelper.onSizeChanged(w, h, oldw, oldh)
    }

}

/*
 * LinearLayout counterpart of the backdrop image view. Its draw() skips the whole frame whenever
 * the effect helper's updateBackdrop() returns true. onDraw paints the effect after the layout's
 * own drawing. The sample size property here is named simpleSize.
 */
package pdb.app.blur.view

import android.content.Context
import android.graphics.Canvas
import android.os.Parcelable
import android.util.AttributeSet
import android.widget.LinearLayout

import kotlin.math.max

import unnamed.OutlineBuilder
import unnamed.OutlineHelper
import unnamed.VisualEffect

/**
 * 背景 backdrop 效果
 */
open class BackdropVisualEffectLinearLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val effectHelper: BackdropVisualEffectHelper by lazy { BackdropVisualEffectHelper(this) }

    private val outlineHelper: OutlineHelper by lazy { OutlineHelper(this) }

    init {
        // A ViewGroup defaults to willNotDraw, which would skip onDraw and so never paint the
        // effect.
        super.setWillNotDraw(false)
    }

    override fun draw(canvas: Canvas) {
        // There is no visibility, size or capturing guard here. A true result returns before
        // children or the effect are drawn in this pass.
        if (effectHelper.updateBackdrop()) return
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
    var simpleSize: Float
        get() = effectHelper.getSampleSize()
        set(value) {
            effectHelper.setSampleSize(value)
        }

    /**
     * The outline helper's minimum wins whenever it exceeds the default. The width override uses
     * the same rule.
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
     * The effect is painted after the layout's own onDraw and before children, which View.draw
     * dispatches afterwards.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        effectHelper.drawEffect(canvas)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        outlineHelper.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        effectHelper.restoreInstanceState(state) { super.onRestoreInstanceState(it) }
    }

    /**
     * The helper receives the superclass save as a lambda and returns the Parcelable that is
     * actually stored.
     */
    override fun onSaveInstanceState(): Parcelable? {
        return effectHelper.saveInstanceState { super.onSaveInstanceState() }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        outlineHelper.onSizeChanged(w, h, oldw, oldh)
    }

    fun setShowDebugInfo(boolean: Boolean){
        effectHelper.setShowDebugInfo(boolean)
    }

}

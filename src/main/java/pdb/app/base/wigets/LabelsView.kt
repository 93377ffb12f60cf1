/*
 * Shows a single scrollable row of text labels. The HorizontalScrollView holds one horizontal
 * LinearLayout, and updateLabels rebinds its children by position, appends labels when the list
 * grows and removes the tail when it shrinks. When viewPools is set, removed labels go into it and
 * new ones come from it first. Labels are styled from XML attributes read in init, unless
 * customLabelBinder is set, in which case it styles each newly created label instead. disableTouch
 * blocks all touch input, including scrolling.
 */
package pdb.app.base.wigets

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.util.Pools
import com.google.android.material.shape.MaterialShapeDrawable
import pdb.app.base.R
import unnamed.DensityUtils
import unnamed.getColorCompat

@StabilityInferred(parameters = 0)
class LabelsView @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, style: Int = -1
) : HorizontalScrollView(context, attributeSet, style) {

    /**
     * The scroll view's only child; every label lives inside it.
     */
    private val container = LinearLayout(context).also {
        it.orientation = LinearLayout.HORIZONTAL
        this.addView(it, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT
        ))
    }
    /**
     * Typed as View, so updateLabels uses only pooled items that are TextViews.
     */
    var viewPools: Pools.SimplePool<View>? = null

    private var textSize: Float = 10f

    private var activeColor: Int = context.getColorCompat(R.color.pbdgreen_04)
    private var bgColor = 0
    private var borderColor: Int = activeColor

    private var borderSize = DensityUtils.dpToPx(1, context)
    private var radius: Float = DensityUtils.dpToPxFloat(2, context)
    /**
     * Stays null without XML attributes; with attributes, it becomes 500 when the weight is not
     * given.
     */
    private var fontWeight: Int? = null
    private var marginEnd = DensityUtils.dpToPxValue(4)

    var disableTouch = false
    var customLabelBinder: ((PBDTextView) -> Unit)? = null

    init {
        if (attributeSet != null) {
            val typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.LabelsView)
            activeColor = typedArray.getColor(R.styleable.LabelsView_label_active_color, activeColor)
            textSize = typedArray.getFloat(R.styleable.LabelsView_label_text_size_sp, textSize)
            fontWeight = typedArray.getInt(R.styleable.LabelsView_labelFontWeightCompat, 500)
            bgColor = typedArray.getColor(R.styleable.LabelsView_label_bg_color, 0)
            borderColor = typedArray.getColor(R.styleable.LabelsView_label_border_color, activeColor)
            borderSize = typedArray.getDimensionPixelSize(R.styleable.LabelsView_label_border_size, borderSize)
            radius = typedArray.getDimensionPixelSize(R.styleable.LabelsView_label_radius, radius.toInt()).toFloat()
            marginEnd = typedArray.getDimensionPixelSize(R.styleable.LabelsView_labelMarginEnd, marginEnd)
            typedArray.recycle()
        }

    }

    private fun createLabelView(label: CharSequence): TextView = PBDTextView(context).apply {
        // invoke returns Unit when a binder is set, so the result is null only without one; the
        // default style is skipped whenever customLabelBinder exists.
        if (customLabelBinder?.invoke(this) == null) {
            val bg = MaterialShapeDrawable()
            bg.setCornerSize(radius)
            bg.strokeColor = ColorStateList.valueOf(borderColor)
            bg.strokeWidth = borderSize.toFloat()
            bg.fillColor = ColorStateList.valueOf(bgColor)
            background = bg
            this@LabelsView.fontWeight?.let { setFontWeight(it) }

            // Padding is fixed at 6 dp by 3 dp and is not read from attributes.
            val paddingH = DensityUtils.dpToPx(6, context)
            val paddingV = DensityUtils.dpToPx(3, context)
            setPadding(paddingH, paddingV, paddingH, paddingV)

            setTextColor(activeColor)
            setTextSize(this@LabelsView.textSize)
        }
        text = label
    }

    fun updateLabels(list: List<CharSequence>) {
        list.forEachIndexed { index, text ->
            val child = if (index < container.childCount) {
                container.getChildAt(index) as TextView
            } else {
                (viewPools?.acquire() as? TextView ?: createLabelView(text)).also { child ->
                    if (child.id == View.NO_ID) child.id = View.generateViewId()
                    container.addView(child, LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
                    ).also { it.marginEnd = this@LabelsView.marginEnd })
                }
            }
            // Reused and pooled labels keep their old text until this line.
            child.text = text
        }
        val count = list.size
        // For example, with 4 children and 2 items, left is 2, children 2 and 3 are released in
        // order, then removeViews(2, 2) removes them.
        if (count < container.childCount) {
            val left = container.childCount - count
            viewPools?.let { p ->
                repeat(left) { i ->
                    (container.getChildAt(count + i) as TextView).also { p.release(it) }
                }
            }
            container.removeViews(count, left)
        }
    }

    /**
     * Returning false declines the whole gesture, so neither the labels nor the scroll view react
     * while disableTouch is true.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean = if (disableTouch) {
        false
    } else {
        super.dispatchTouchEvent(ev)
    }

}

/*
 * Shows a list of strings as outlined, rounded text chips in a flow layout, and keeps the child
 * views in step with that list. updateLabels and updateCustomLabels both rebind existing children
 * by position, append children when the list grows and drop the tail when it shrinks. When
 * viewPools is set, they release dropped views into it, and updateLabels also takes new chips from
 * it. Chip style comes from the fields, which XML attributes may override in init; a chip reads
 * them only when createLabelView builds it, so later changes reach new chips only. A tap on a chip
 * sends the chip's text to labelClickListener.
 */
package pdb.app.base.wigets

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.util.Pools
import com.google.android.material.shape.MaterialShapeDrawable
import pdb.app.base.R
import unnamed.DensityUtils
import unnamed.getColorCompat

@StabilityInferred(parameters = 0)
class FlowLabelsView @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, style: Int = -1
) : FlowLayoutX(context, attributeSet, style) {

    /**
     * One listener shared by every chip, so attaching it creates no object per label.
     */
    private val itemClickListener = OnClickListener { v ->
        onLabelClicked(v)
    }

    private fun onLabelClicked(v: View) {
        // Only updateLabels attaches this listener, and it adds only TextViews; the callback gets
        // the chip's current text, not its position.
        v as TextView
        labelClickListener?.invoke(v.text.toString())
    }

    var labelClickListener: ((String) -> Unit)? = null
    /**
     * Checked only when updateLabels adds a child; chips already present keep their listener as it
     * was.
     */
    var disableClick = false

    /**
     * Acquired chips are used as they are, without the styling applied in createLabelView.
     */
    var viewPools: Pools.SimplePool<TextView>? = null
    var textSize: Float = 10f

    var activeColor: Int = context.getColorCompat(R.color.pbdgreen_06)
    var bgColor: Int = 0
    var borderColor: Int = activeColor

    var borderSize = DensityUtils.dpToPx(0.5, context)
    var radius: Float = DensityUtils.dpToPxFloat(4, context)
    /**
     * 0 means unset; createLabelView applies it only when it is above 0.
     */
    private var fontWeight = 0

    var padVertical = DensityUtils.dpToPx(2, context)
    var padHorizontal = DensityUtils.dpToPx(4, context)
    private var itemSpacing2 = DensityUtils.dpToPxValue(4)

    init {
        if (attributeSet != null) {
            val typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.LabelsView)
            activeColor = typedArray.getColor(R.styleable.LabelsView_label_active_color, activeColor)
            textSize = typedArray.getFloat(R.styleable.LabelsView_label_text_size_sp, textSize)
            bgColor = typedArray.getColor(R.styleable.LabelsView_label_bg_color, 0)
            borderColor = typedArray.getColor(R.styleable.LabelsView_label_border_color, activeColor)
            borderSize = typedArray.getDimensionPixelSize(R.styleable.LabelsView_label_border_size, borderSize)
            // The default is truncated to whole pixels before conversion, so a 10.5 px default
            // becomes 10.0.
            radius = typedArray.getDimensionPixelSize(R.styleable.LabelsView_label_radius, radius.toInt()).toFloat()
            fontWeight = typedArray.getInt(R.styleable.LabelsView_labelFontWeightCompat, 0)
            padVertical = typedArray.getDimensionPixelSize(R.styleable.LabelsView_labelPaddingVertical, padVertical)
            padHorizontal = typedArray.getDimensionPixelSize(R.styleable.LabelsView_labelPaddingHorizontal, padHorizontal)
            itemSpacing2 = typedArray.getDimensionPixelSize(R.styleable.LabelsView_labelMarginEnd, itemSpacing2)
            typedArray.recycle()
        }
        // Runs with or without XML attributes, passing the chip gap to the flow layout.
        setItemSpacing(itemSpacing2)
    }

    private fun createLabelView(label: String): TextView = PBDTextView(context).apply {
        val bg = MaterialShapeDrawable()
        bg.setCornerSize(radius)
        if (this@FlowLabelsView.fontWeight > 0) setFontWeight(this@FlowLabelsView.fontWeight)
        bg.strokeColor = ColorStateList.valueOf(borderColor)
        bg.strokeWidth = borderSize.toFloat()
        bg.fillColor = ColorStateList.valueOf(bgColor)
        background = bg
        setPadding(padHorizontal, padVertical, padHorizontal, padVertical)
        setTextColor(activeColor)
        text = label
        // TextView.setTextSize(Float) takes sp, so the default 10f gives 10 sp text.
        setTextSize(this@FlowLabelsView.textSize)
    }

    /**
     * Generic variant in which the caller creates and binds each child, so any view type works.
     * With 5 children and a list of 3, children 0 to 2 are rebound and left is 2. Children 3 and 4
     * go to the pool if they are TextViews, then removeViews(3, 2) drops them.
     */
    fun <T, V : View> updateCustomLabels(
        list: List<T>,
        viewCreator: (Context) -> V,
        binder: (V, T) -> Unit,
    ) {
        list.forEachIndexed { index, any ->
            val child = if (index < childCount) {
                getChildAt(index)
            } else {
                viewCreator(context)
                    .also { child ->
                        if (child.id == View.NO_ID) child.id = View.generateViewId()
                        addView(child, LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
                        ).apply { marginEnd = DensityUtils.dpToPx(4, context) })
                    }
            }
            // Reused children are cast to V without a check, so children left by an earlier call
            // must already be of type V.
            binder(child as V, any)
        }
        val count = list.size
        if (count < childCount) {
            val left = childCount - count
            viewPools?.let { p ->
                repeat(left) { i ->
                    (getChildAt(count + i) as? TextView)?.also { p.release(it) }
                }
            }
            removeViews(count, left)
        }
    }

    /**
     * Same reuse scheme for plain strings. A list of 7 against 5 children rebinds 0 to 4 and
     * appends chips at 5 and 6, taking them from viewPools before creating new ones.
     */
    fun updateLabels(list: List<String>) {
        list.forEachIndexed { index, label ->
            val child = if (index < childCount) {
                getChildAt(index) as TextView
            } else {
                (viewPools?.acquire() ?: createLabelView(label)).also { child ->
                    if (child.id == View.NO_ID) child.id = View.generateViewId()
                    if (!disableClick) child.setOnClickListener(itemClickListener)
                    addView(child, ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                }
            }
            // Needed for reused and pooled chips, which would otherwise still show their old text.
            child.text = label
        }
        val count = list.size
        if (count < childCount) {
            val left = childCount - count
            // 从最后一个子 View 开始倒序回收
            viewPools?.let { p ->
                repeat(left) { i -> (getChildAt(childCount - 1 - i) as TextView).also { p.release(it) } }
            }
            // Removal runs after the release loop, so the indices read there still point at the
            // views being dropped.
            removeViews(count, left)
        }
    }

}

/*
 * A settings-style row: an action title, a value text shown beside it or below it, an optional
 * arrow, and a bottom divider. It inflates view_action_cell into this ConstraintLayout and
 * configures it from XML attributes. A label tag, a badge and a custom trailing view are added in
 * code later and anchored to tvAction. setValueText and setBottomValue switch which value text is
 * visible and pick its colour from the active flag.
 */
package pdb.app.base.wigets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import pdb.app.base.R
import pdb.app.base.databinding.ViewActionCellBinding
import unnamed.DpConverter
import unnamed.boolToInt
import unnamed.clipToRoundedOutlineDp
import unnamed.getColorCompat
import unnamed.setTextAndVisibility

class ActionCell @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, style: Int = -1
) : ConstraintLayout(context, attributeSet, style) {

    val binding: ViewActionCellBinding

    /**
     * Created by setLabel on first non-empty content; addChildView anchors a custom view after it
     * when it exists, otherwise after tvAction.
     */
    private var label: PBDTextView? = null

    /**
     * Created by updateBadge the first time count is above zero and never removed afterwards, only
     * updated.
     */
    private var badge: BadgeView? = null
    /**
     * Holds only the most recent child passed through addChildView; earlier ones stay attached but
     * are no longer referenced here.
     */
    var customView: View? = null
        private set
    /**
     * Default and active colours for both value texts; XML attributes can override either.
     */
    private var defaultValueColor = context.getColorCompat(R.color.gray_05)
    private var activeValueColor = context.getColorCompat(R.color.gray_03)
    private val dividerPaint = Paint()
    /**
     * Passed straight to drawRect, so this is one pixel, not one dp.
     */
    private val dividerHeight = 1f
    private var showDivider = true

    init {
        // Lets children draw into the 12dp vertical padding, such as the label and badge, which
        // use negative top margins.
        clipToPadding = false

        LayoutInflater.from(context).inflate(R.layout.view_action_cell, this, true)
        // Must be assigned before the attribute block, because addCustomView reaches binding
        // through addChildView.
        binding = ViewActionCellBinding.bind(this)

        val vPadding = DpConverter.toPx(12)

        // Replaces any XML top and bottom padding with 12dp; horizontal padding is kept.
        setPadding(paddingLeft, vPadding, paddingRight, vPadding)

        attributeSet?.let {
            val typedArray = context.obtainStyledAttributes(it, R.styleable.ActionCell)

            binding.tvAction.text = typedArray.getString(R.styleable.ActionCell_ac_text)

            binding.tvActionValue.text =
                typedArray.getString(R.styleable.ActionCell_ac_default_value_text)

            binding.ivArrow.isVisible =
                typedArray.getBoolean(R.styleable.ActionCell_ac_show_arrow, true)

            defaultValueColor = typedArray.getColor(
                R.styleable.ActionCell_ac_action_value_default_color, defaultValueColor
            )
            activeValueColor = typedArray.getColor(
                R.styleable.ActionCell_ac_action_value_active_color, activeValueColor
            )

            showDivider = typedArray.getBoolean(
                R.styleable.ActionCell_ac_show_divider, true
            )

            // A resource id of -1 means the attribute is absent, so no custom view is inflated.
            typedArray.getResourceId(R.styleable.ActionCell_ac_custom_value_layout, -1)
                .takeIf { it != -1 }?.let { id -> addCustomView(id) }

            typedArray.recycle()
        }

        dividerPaint.color = context.getColorCompat(R.color.divider_color)
        // Value text starts in the default colour until setValueText or setBottomValue passes an
        // active state.
        binding.tvActionValue.setTextColor(defaultValueColor)
    }

    fun addCustomView(@LayoutRes layoutId: Int): View {
        // Inflated without attaching so addChildView can attach it with its own constraint
        // parameters.
        return LayoutInflater.from(this.context).inflate(layoutId, this, false).let {
            addChildView(it)
        }
    }

    fun addChildView(
        child: View,
        width: Int = ViewGroup.LayoutParams.WRAP_CONTENT,
        height: Int = ViewGroup.LayoutParams.WRAP_CONTENT,
        block: (LayoutParams.() -> Unit)? = null
    ): View {
        // Centres the child vertically between the label or title and the arrow. horizontalBias 1
        // pushes it to the end, and constrainedWidth keeps a wide child inside those bounds.
        // goneEndMargin takes effect when the arrow is GONE.
        val lp = LayoutParams(width, height).also {
            it.topToTop = LayoutParams.PARENT_ID
            it.bottomToBottom = LayoutParams.PARENT_ID
            it.endToStart = R.id.ivArrow
            it.startToEnd = label?.id ?: R.id.tvAction
            it.horizontalBias = 1f
            it.constrainedWidth = true

            it.goneEndMargin = DpConverter.toPx(12, context)

            // Runs last so the caller can override any default constraint above.
            block?.invoke(it)
        }
        addView(child, lp)
        // Texts are constrained to the custom view only when it can be referenced by id
        if (child.id != View.NO_ID) {
            binding.tvActionBottomValue.updateLayoutParams<LayoutParams> {
                this.endToStart = child.id
                this.marginEnd = DpConverter.toPx(16)
            }

            binding.tvAction.updateLayoutParams<LayoutParams> {
                this.endToStart = child.id
                this.horizontalBias = 0f
                this.width = 0
                this.constrainedWidth = true

                this.marginEnd = DpConverter.toPx(16)
            }
        }
        // Recorded even when the child has no id and no text was re-anchored.
        customView = child
        return child
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)

        // Bottom divider, inset from the start padding
        if (showDivider) {
            // Drawn after the children so it sits on top of them. It spans from paddingStart plus
            // 12dp to the full width, covering the last pixel row; for a height of 48 it covers y
            // from 47 to 48.
            canvas.drawRect(
                paddingStart + DpConverter.toPxFloat(12),
                height - dividerHeight,
                width.toFloat(),
                height.toFloat(),
                dividerPaint
            )
        }
    }

    fun updateBadge(count: Int, dotMode: Boolean) {
        // A zero or negative count never creates a badge; once a badge exists, every call passes
        // it the count and dot mode, including zero.
        if (count > 0 && badge == null) {
            badge = BadgeView(context).also {
                addView(it, LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    topToTop = R.id.tvAction
                    startToEnd = R.id.tvAction

                    setMarginStart(DpConverter.toPx(4))
                    topMargin = DpConverter.toPx(-2)
                })
            }
        }
        badge?.dotMode = dotMode
        badge?.setCount(count)
    }

    fun updateBadgeFromFlag(flag: Boolean, dotMode: Boolean = false) =
        updateBadge(flag.boolToInt(), dotMode)

    fun setBottomValue(text: String, active: Boolean = true) {
        // Shows only the lower value text; the side value text is hidden.
        binding.tvActionBottomValue.text = text
        binding.tvActionBottomValue.isVisible = true
        binding.tvActionValue.isVisible = false
        binding.tvActionBottomValue.setTextColor(if (active) activeValueColor else defaultValueColor)
    }

    fun setLabel(content: CharSequence?, bgColor: Int? = null) {
        // The small tag after the action text is created on first non-empty content
        if (!content.isNullOrEmpty() && label == null) {
            label = PBDTextView(context).apply {
                id = R.id.tvLabel
                textSize = 8f
                setFontWeight(600)
                setTextColor(context.getColorCompat(R.color.bg_02))

                setPadding(
                    DpConverter.toPx(2), DpConverter.toPx(1), DpConverter.toPx(2), DpConverter.toPx(1)
                )

                // bgColor only matters when the label is first created; later calls ignore it.
                if (bgColor != null) {
                    this.setBackgroundColor(bgColor)
                } else {
                    setBackgroundResource(R.color.pbdgreen_04)
                }

                clipToRoundedOutlineDp(3)
            }

            addView(label, LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                topToTop = R.id.tvAction
                startToEnd = R.id.tvAction

                topMargin = DpConverter.toPx(-6)
            })

            // The side value text starts after the tag so the two do not overlap.
            binding.tvActionValue.updateLayoutParams<LayoutParams> {
                startToEnd = R.id.tvLabel
            }
        }
        // Runs on every call once the label exists, including calls with null or empty content.
        label?.setTextAndVisibility(content)
    }

    fun setValueText(text: String, active: Boolean = true, bottomText: Boolean = false, ellipsize: Boolean = false) {
        // Passing false does not undo an earlier line limit or ellipsize set here or by
        // setValueMaxLine.
        if (ellipsize) setValueMaxLine(1)
        // Only the visibility of the bottom value changes; its text stays whatever setBottomValue
        // last set.
        binding.tvActionBottomValue.isVisible = bottomText
        binding.tvActionValue.isVisible = true
        binding.tvActionValue.text = text
        binding.tvActionValue.setTextColor(if (active) activeValueColor else defaultValueColor)
    }

    fun setArrowVisible(visible: Boolean) {
        binding.ivArrow.isVisible = visible
    }

    fun setActionText(text: CharSequence) {
        binding.tvAction.text = text
    }

    fun setValueMaxLine(maxLine: Int) {
        binding.tvActionValue.maxLines = maxLine
        // End ellipsizing is always applied, whatever maxLine is given.
        binding.tvActionValue.ellipsize = TextUtils.TruncateAt.END
    }
}

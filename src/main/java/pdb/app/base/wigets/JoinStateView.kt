/*
 * Renders a pill-shaped join button whose look is driven by an integer state. State 0 shows the
 * active fill, a plus icon and the join text; 1 and 2 show the inactive style with pending or
 * joined text; 3 hides the view. init builds the centred label, reads colours from the
 * UserFollowStateView attributes and prepares one MaterialShapeDrawable and one icon, which
 * setState then only recolours. onSizeChanged keeps the corners at half the height.
 * setActiveTextColor changes the active text colour now or for the next active state.
 */
package pdb.app.base.wigets

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.content.res.ResourcesCompat
import com.google.android.material.shape.MaterialShapeDrawable
import pdb.app.base.R
import pdb.app.wording.R as WordingR
import unnamed.DensityUtils
import unnamed.clipToRoundedOutlineDp
import unnamed.getColorCompat

@StabilityInferred(parameters = 0)
class JoinStateView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    style: Int = -1
) : FrameLayout(context, attributeSet, style) {
    private val label: TextView
    private val activeBgColor: Int
    private val inactiveBgColor: Int
    private val inactiveTextColor: Int
    private val inactiveBorderColor: Int
    private val activeBorderColor: Int
    private val addIcon: Drawable
    private val backgroundDrawable: MaterialShapeDrawable = MaterialShapeDrawable()
    private var activeTextColor: Int = 0
    /**
     * Starts at -1, which matches no styled branch, and setState ignores any value equal to this
     * one.
     */
    private var state: Int = -1

    init {
        label = TextView(context)
        // Horizontal padding is 7 dp, one less than SPACING_DP; vertical padding keeps whatever
        // top and bottom padding came from XML or style.
        val spacingHor = DensityUtils.dpToPx(SPACING_DP - 1, context)
        val spacingVer = paddingTop
        setPadding(spacingHor, spacingVer, spacingHor, paddingBottom)

        clipToRoundedOutlineDp(-1)
        val layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        layoutParams.gravity = Gravity.CENTER
        addView(label, layoutParams)

        label.compoundDrawablePadding = DensityUtils.dpToPx(2, context)
        label.textSize = 12f
        label.gravity = Gravity.CENTER

        val typedArray =
            context.obtainStyledAttributes(attributeSet, R.styleable.UserFollowStateView)
        activeBgColor = typedArray.getColor(
            R.styleable.UserFollowStateView_ufsv_active_bg_color, context.getColorCompat(R.color.pbdgreen_04)
        )
        inactiveBgColor = typedArray.getColor(
            R.styleable.UserFollowStateView_ufsv_inactive_bg_color, Color.TRANSPARENT
        )
        inactiveTextColor = typedArray.getColor(
            R.styleable.UserFollowStateView_ufsv_inactive_text_color, context.getColorCompat(R.color.gray_04)
        )
        activeTextColor = typedArray.getColor(
            R.styleable.UserFollowStateView_ufsv_active_text_color, context.getColorCompat(R.color.bg_02)
        )
        backgroundDrawable.setStroke(
            DensityUtils.dpToPxFloat(1, context),
            typedArray.getColor(
                R.styleable.UserFollowStateView_ufsv_border_color, context.getColorCompat(R.color.gray_04)
            )
        )

        // Reads the same attribute as the stroke above, but falls back to the active fill colour,
        // so without it the active outline blends into the fill.
        activeBorderColor = typedArray.getColor(
            R.styleable.UserFollowStateView_ufsv_border_color, activeBgColor
        )
        inactiveBorderColor = typedArray.getColor(
            R.styleable.UserFollowStateView_ufsv_inactive_border_color, context.getColorCompat(R.color.gray_04)
        )
        typedArray.recycle()

        // The drawable starts with the active fill colour for both stroke and fill; setState later
        // sets both per state.
        backgroundDrawable.setStroke(DensityUtils.dpToPxFloat(1, context), activeBgColor)
        backgroundDrawable.setFillColor(ColorStateList.valueOf(activeBgColor))

        // mutate() gives this view its own drawable state, so tinting it leaves other users of the
        // same resource unchanged; the !! throws if the resource cannot be loaded.
        addIcon = ResourcesCompat.getDrawable(resources, R.drawable.ic_small_add_plus, null)!!.mutate()
        addIcon.setTint(activeTextColor)
        val drawableSize = DensityUtils.dpToPx(16, context)
        addIcon.setBounds(0, 0, drawableSize, drawableSize)

        // With state still -1, this call returns at the equality check, so no style or text is
        // applied until a caller passes another value.
        setState(state)
    }

    /**
     * @param state 0 未加入，1 等待中，2 已加入，3 隐藏
     */
    fun setState(state: Int) {
        // Repeated calls with the same state do nothing, which is why setActiveTextColor updates
        // the label itself.
        if (this.state == state) return
        this.state = state
        when (this.state) {
            0 -> {
                setVisibility(View.VISIBLE)

                // Re-tinted here so that a colour set through setActiveTextColor while inactive
                // takes effect on entering state 0.
                addIcon.setTint(activeTextColor)
                label.setCompoundDrawablesWithIntrinsicBounds(addIcon, null, null, null)
                label.setTextColor(activeTextColor)

                backgroundDrawable.setStrokeColor(ColorStateList.valueOf(activeBorderColor))
                backgroundDrawable.setFillColor(ColorStateList.valueOf(activeBgColor))
                setBackground(backgroundDrawable)

                label.setTextColor(activeTextColor)

                label.setText(WordingR.string.common_un_join)
            }

            3 -> {
                setVisibility(View.GONE)
            }

            else -> {
                // Covers 1, 2 and every other value except 0 and 3; for values other than 1 and 2,
                // the text from the previous state stays.
                setVisibility(View.VISIBLE)

                label.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                label.setTextColor(inactiveTextColor)

                backgroundDrawable.setStrokeColor(ColorStateList.valueOf(inactiveBorderColor))
                backgroundDrawable.setFillColor(ColorStateList.valueOf(inactiveBgColor))
                setBackground(backgroundDrawable)

                when (this.state) {
                    1 -> label.setText(WordingR.string.common_pending)
                    2 -> label.setText(WordingR.string.common_joined)
                }
                invalidate()
            }
        }
    }

    /**
     * 设置稍微再激活颜色，仅仅会更新文字颜色和加号图标颜色
     */
    fun setActiveTextColor(color: Int) {
        // Stored even outside state 0, so the next switch to 0 uses it.
        activeTextColor = color
        if (state == 0) {
            label.setTextColor(color)
            addIcon.setTint(color)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Half the height gives fully rounded ends; for example, h = 72 px gives a corner size of
        // 36 px.
        backgroundDrawable.setCornerSize(h / 2f)
    }

    companion object {
        private const val SPACING_DP = 8
    }
}

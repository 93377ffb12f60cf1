package pdb.app.base.wigets

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout

import androidx.core.view.OneShotPreDrawListener
import androidx.core.view.setPadding
import androidx.core.view.updateLayoutParams

import pdb.app.base.R
import pdb.app.base.ui.PDBImageView

import unnamed.clipToRoundedOutlineDp
import unnamed.dpToPx
import unnamed.dpToPxFloat
import unnamed.fadeOut
import unnamed.getColorCompat
import unnamed.getScreenWidth
import unnamed.removeFromParent

/**
 * A text bubble with an arrow on one edge. Its width is always exactly maxWidth, and a tap removes
 * it.
 */
class ArrowBubbleTextView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    style: Int = 0,
) : FrameLayout(context, attributeSet, style) {

    private val arrowWidth = dpToPx(19)

    private val arrowHeight = dpToPx(12)

    private val sideInset = 12

    private val arrowView = PDBImageView(context)

    val textView = PBDTextView(context)

    /**
     * Defaults to 40% of the screen width, e.g. 432 px on a 1080 px screen. onMeasure makes this
     * the exact width, not an upper limit.
     */
    var maxWidth: Int = (getScreenWidth() * 0.4f).toInt()

        set(value) {
            field = value
            requestLayout()
        }

    var bgColor: Int = context.getColorCompat(R.color.pbdgreen_04)
        set(value) {
            field = value
            arrowView.imageTintList = ColorStateList.valueOf(value)
            textView.setBackgroundColor(value)
        }

    var arrowOffset: Int = 0
        set(value) {
            field = value
            // Side arrows run along a vertical edge, so the offset moves them in Y and the other
            // axis is reset.
            if (arrowGravity == Gravity.START || arrowGravity == Gravity.END) {
                arrowView.translationY = value.toFloat()
                arrowView.translationX = 0f
            } else {
                arrowView.translationX = value.toFloat()
                arrowView.translationY = 0f
            }
        }

    /**
     * Places the arrow along the bubble edge as a fraction of the free length
     * (0 = at the start or top).
     */
    var arrowOffsetRatio: Float = 0f
        set(value) {
            field = value
            if (arrowGravity == Gravity.START || arrowGravity == Gravity.END) {
                // The text height is not known until layout, so the Y offset is computed just
                // before the next draw. Set arrowGravity first, because the branch follows the
                // gravity at the time of this call.
                OneShotPreDrawListener.add(textView, TranslationUpdater(textView, this, value))
                arrowView.translationX = 0f
            } else {
                // The free length is maxWidth minus both side insets and the arrow width. At
                // density 2 with maxWidth 432 that is 432 - 48 - 38 = 346, so a ratio of 0.5 moves
                // the arrow 173 px.
                arrowView.translationX =
                    value * (maxWidth - dpToPx(2 * sideInset) - arrowWidth)
                arrowView.translationY = 0f
            }
        }

    var arrowGravity: Int = Gravity.TOP
        set(value) {
            // Each branch resets all four margins on both children because the layout params are
            // reused across changes. Translations from an earlier offset are not recomputed here.
            field = value
            when (value) {
                Gravity.BOTTOM -> {
                    arrowView.updateLayoutParams<LayoutParams> {
                        gravity = Gravity.BOTTOM
                        topMargin = dpToPx(0)
                        setMarginStart(dpToPx(sideInset))
                        setMarginEnd(0)
                        bottomMargin = 0
                    }
                    // The arrow is rotated per edge, but its layout box stays arrowWidth by
                    // arrowHeight.
                    arrowView.rotation = 180f
                    textView.updateLayoutParams<LayoutParams> {
                        topMargin = 0
                        setMarginStart(0)
                        setMarginEnd(0)
                        bottomMargin = arrowHeight
                    }
                }

                Gravity.END -> {
                    arrowView.updateLayoutParams<LayoutParams> {
                        gravity = Gravity.END
                        topMargin = dpToPx(sideInset)
                        setMarginStart(0)
                        setMarginEnd(0)
                        bottomMargin = 0
                    }
                    arrowView.rotation = 90f
                    textView.updateLayoutParams<LayoutParams> {
                        topMargin = 0
                        setMarginStart(0)
                        // Rotation does not change the laid-out box, so the rotated arrow reaches
                        // (arrowWidth + arrowHeight) / 2 in from the edge. At density 2 that is 24
                        // + (38 - 24) / 2 = 31 px.
                        setMarginEnd(arrowHeight + (arrowWidth - arrowHeight) / 2)
                        bottomMargin = 0
                    }
                }

                Gravity.START -> {
                    arrowView.updateLayoutParams<LayoutParams> {
                        gravity = Gravity.START
                        topMargin = dpToPx(sideInset)
                        setMarginStart(0)
                        setMarginEnd(0)
                        bottomMargin = 0
                    }
                    arrowView.rotation = 270f
                    textView.updateLayoutParams<LayoutParams> {
                        topMargin = 0
                        setMarginEnd(0)
                        setMarginStart(arrowHeight + (arrowWidth - arrowHeight) / 2)
                        bottomMargin = 0
                    }
                }

                else -> {
                    arrowView.updateLayoutParams<LayoutParams> {
                        gravity = Gravity.TOP
                        topMargin = 0
                        setMarginStart(dpToPx(sideInset))
                        setMarginEnd(0)
                        bottomMargin = 0
                    }
                    arrowView.rotation = 0f
                    textView.updateLayoutParams<LayoutParams> {
                        topMargin = arrowHeight
                        setMarginStart(0)
                        setMarginEnd(0)
                        bottomMargin = 0
                    }
                }
            }
        }

    init {
        // Property initializers skip the setter, so this assignment is what applies the tint and
        // the background.
        bgColor = context.getColorCompat(R.color.pbdgreen_04)
        textView.clipToRoundedOutlineDp(12)
        textView.setPadding(dpToPx(sideInset))
        textView.textSize = 14f
        textView.setTextColor(context.getColorCompat(R.color.content_bg))
        arrowView.setImageResource(R.drawable.popper_arrow)
        addView(arrowView, LayoutParams(arrowWidth, arrowHeight).also {
            it.setMarginStart(dpToPx(sideInset))
        })

        addView(textView, LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT).also {
            // This matches the default TOP gravity, whose setter has not run.
            it.topMargin = arrowHeight
        })

        // The arrow's Z sits above the text's elevation plus translationZ, so it draws over the
        // bubble and its shadow. With clipChildren off, children may draw past this view's bounds.
        textView.elevation = dpToPxFloat(8)
        textView.translationZ = dpToPxFloat(20)
        arrowView.translationZ = dpToPxFloat(100)
        clipChildren = false
        // Any tap on the bubble dismisses it.
        setOnClickListener {
            scheduleLayout()
        }
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
    }

    private var updatePosted = false

    /**
     * Runs once before the next draw, when textView has a measured height. The rotated arrow spans
     * arrowWidth along the side edge.
     */
    private class TranslationUpdater(
        private val view: View,
        private val bubble: ArrowBubbleTextView,
        private val ratio: Float
    ) : Runnable {
        override fun run() {
            bubble.arrowView.translationY =
                ratio * (view.measuredHeight - dpToPx(2 * bubble.sideInset) - bubble.arrowWidth)
        }
    }

    // Fades the bubble out and detaches it; repeated clicks are ignored.
    fun scheduleLayout() {
        // The flag is never cleared, so a bubble fades out at most once and is not reused.
        if (updatePosted) return
        updatePosted = true
        fadeOut(this) { removeFromParent() }
    }

    /**
     * The parent's width spec is ignored, while the height still follows the parent spec.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(
            MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY),
            heightMeasureSpec
        )
    }
}

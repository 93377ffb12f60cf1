/*
 * A FrameLayout that forces its size to a width-to-height ratio. The ratio is read from an "a:b"
 * attribute or set through whRatio. onMeasure takes one dimension from the parent's spec and
 * computes the other, then passes both to the children as EXACTLY.
 */
package pdb.app.base.wigets

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.widget.FrameLayout

import pdb.app.base.R

import unnamed.parseNumberOrNull
import unnamed.splitBy

class RatioFrameLayout @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    style: Int = 0
) : FrameLayout(context, attributeSet, style) {

    var whRatio: Float = 1f
        set(value) {
            // Layout is requested only when the ratio actually changes.
            if (field != value) {
                requestLayout()
            }
            field = value
        }

    private var ratioBaseWidth = true

    init {
        val typedArray: TypedArray = context.obtainStyledAttributes(attributeSet, R.styleable.RatioFrameLayout)
        try {
            // Only a string that does not parse as a plain number is split on ':'. For example,
            // "16:9" gives 16 / 9 ≈ 1.78. A plain number leaves whRatio at 1.
            typedArray.getString(R.styleable.RatioFrameLayout_ratio)?.also {
                if (it.parseNumberOrNull() == null) {
                    val parts = it.splitBy(":")
                    // width / height
                    whRatio = parts[0].toFloat() / parts[1].toFloat()
                }
            }
            ratioBaseWidth = typedArray.getBoolean(R.styleable.RatioFrameLayout_ratioBaseWidth, true)
        } finally {
            typedArray.recycle()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The spec's size is used whatever its mode. For example, width 320 with a ratio of 16/9
        // gives height 180, truncated by toInt.
        if (ratioBaseWidth) {
            val width = MeasureSpec.getSize(widthMeasureSpec)
            // width / height = whRatio
            val height = width / whRatio
            super.onMeasure(
                MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height.toInt(), MeasureSpec.EXACTLY)
            )
        } else {
            // Height-based mode. For example, height 180 with a ratio of 16/9 gives width 320.
            val height = MeasureSpec.getSize(heightMeasureSpec)
            val width = height * whRatio
            super.onMeasure(
                MeasureSpec.makeMeasureSpec(width.toInt(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
            )
        }
    }
}

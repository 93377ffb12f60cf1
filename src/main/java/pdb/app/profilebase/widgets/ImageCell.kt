/*
 * A rounded-corner frame holding one image and an optional text or icon label at its bottom-end
 * corner. In wrapper mode the image sits inside an extra centered frame, and setSize, getSizedView
 * and label placement check whether that frame is attached (wrapper.parent) to choose which view
 * to size or add to. The label TextView is made on first use and reused afterwards.
 */
package pdb.app.profilebase.widgets

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.core.graphics.ColorUtils
import androidx.core.view.updateLayoutParams

import pdb.app.profilebase.R

import unnamed.DpConverter
import unnamed.clipToRoundedOutlineDp

class ImageCell @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    style: Int = -1,
    wrapperMode: Boolean = false
) : FrameLayout(context, attributeSet, style) {

    /**
     * Public for callers to load into; it is the sized view only when wrapper mode is off.
     */
    val imageView = ImageView(context)
    /**
     * Always created but only attached in wrapper mode; a non-null parent is how the other methods
     * detect that mode.
     */
    private val wrapper = FrameLayout(context)
    private var label: TextView? = null

    init {
        // The 4dp rounded outline clips every child, label included.
        clipToRoundedOutlineDp(4)
        imageView.adjustViewBounds = true
        val target = if (wrapperMode) {
            addView(wrapper, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT).apply {
                gravity = Gravity.CENTER
            })
            wrapper
        } else {
            this
        }
        target.addView(imageView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT).apply {
            gravity = Gravity.CENTER
        })
    }

    /**
     * Icon-only label: any earlier text is cleared, so switching between the overloads leaves no
     * mix of the two.
     */
    fun setLabel(@DrawableRes drawable: Int) {
        ensureLabelView()
        label!!.apply {
            setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0)
            text = null
            visibility = VISIBLE
        }
    }

    fun setLabel(text: String) {
        ensureLabelView()
        label!!.apply {
            // Text-only label: any earlier icon is removed.
            setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            this.text = text
            visibility = VISIBLE
        }
    }

    fun ensureLabelView() {
        // Safe to call repeatedly; only the first call builds and attaches the label.
        if (label != null) return
        val horizontalPadding = DpConverter.dpToPxInt(8, context)
        val verticalPadding = DpConverter.dpToPxInt(2, context)
        val textView = TextView(context)
        textView.textSize = 12f
        textView.typeface = Typeface.DEFAULT_BOLD
        // 255 * 70 / 100 is integer math giving 178, white at about 70% opacity.
        textView.setTextColor(ColorUtils.setAlphaComponent(Color.WHITE, 255 * 70 / 100))
        // The icon takes the same translucent white as the text.
        textView.compoundDrawableTintList = textView.textColors
        textView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding)
        textView.setBackgroundResource(R.drawable.bg_image_label)
        (if (wrapper.parent == null) {
            this
        } else {
            wrapper
        }).addView(
            textView, LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.BOTTOM or Gravity.END
            }
        )
        this.label = textView
    }

    fun hideLabel() {
        label?.visibility = View.GONE
    }

    fun setSize(width: Int, height: Int) {
        (if (wrapper.parent != null) wrapper else imageView).updateLayoutParams<LayoutParams> {
            this.width = width
            this.height = height
        }
    }

    fun getSizedView(): View {
        // Returns the same view that setSize resizes.
        return if (wrapper.parent != null) wrapper else imageView
    }

}

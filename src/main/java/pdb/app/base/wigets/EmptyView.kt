/*
 * Builds a vertical, centered placeholder from an image and a text label, with an optional action
 * button added on demand. The image and text come from the evImage and evText styled attributes,
 * falling back to a default empty drawable and wording string. showAction creates the button on
 * its first call and reuses it afterwards, only updating its text.
 */
package pdb.app.base.wigets

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import pdb.app.base.R
import pdb.app.wording.R as WordingR
import unnamed.clipToCircle
import unnamed.dpToPx
import unnamed.getColorCompat
import unnamed.isDarkMode

class EmptyView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    style: Int = -1,
) : LinearLayout(context, attributeSet, style) {

    val textView = PBDTextView(context)
    val img = ImageView(context)

    private var actionButton: Button? = null
    /**
     * Assigning this replaces the stored reference only: it neither adds the button to the layout
     * nor removes an existing one, and showAction will then reuse whatever is stored.
     */
    var action: Button?
        get() = actionButton
        set(value) {
            actionButton = value
        }

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        val imageSize = 140.dpToPx(context)
        // The typed array is recycled in finally, so it is released even if reading an attribute
        // throws.
        context.obtainStyledAttributes(attributeSet, R.styleable.EmptyView).apply {
            try {
                img.setImageDrawable(
                    getDrawable(R.styleable.EmptyView_evImage) ?: context.getDrawable(
                        R.drawable.img_common_empty
                    )
                )
                textView.text = getText(R.styleable.EmptyView_evText)
                    ?: context.getString(WordingR.string.common_empty_desc)
            } finally {
                recycle()
            }
        }

        addView(img, LayoutParams(imageSize, imageSize).apply { gravity = Gravity.CENTER_HORIZONTAL })
        // The image is shown at half opacity in dark mode.
        img.alpha = if (context.isDarkMode()) {0.5f} else {1f}

        textView.textSize = 14f
        textView.gravity = Gravity.CENTER
        textView.setTextColor(context.getColorCompat(R.color.gray_04))
        addView(
            textView,
            LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
                topMargin = 24.dpToPx(context)
                // Uses the dpToPx overload without a context argument, and marginEnd copies this
                // value so the text gets equal 32dp side margins.
                marginStart = 32.dpToPx()
                gravity = Gravity.CENTER_HORIZONTAL
                marginEnd = marginStart
            })
    }

    fun setText(content: String) {
        textView.text = content
    }

    fun setText(content: CharSequence) {
        textView.text = content
    }

    fun showAction(text: CharSequence): Button {
        // On the first call, the button is appended as the last child below the text, with bg_01
        // text color replacing the retry button's white; later calls skip creation and only set
        // the new text.
        return actionButton ?: ErrorRetryView.createRetryButton(context).apply {
            isAllCaps = false
            setBackgroundColor(context.getColorCompat(R.color.pbdgreen_04))
            setTextColor(context.getColorCompat(R.color.bg_01))
            actionButton = this

            addView(this,
                LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
                topMargin = 16.dpToPx(context)
                marginStart = 32.dpToPx()
                gravity = Gravity.CENTER_HORIZONTAL
                marginEnd = marginStart
            })
        }.apply { setText(text) }
    }
}

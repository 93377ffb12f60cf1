/*
 * Builds a rounded, outlined pill button with a chat icon and label on top of LoadingTextView. A
 * circular progress drawable sits in the foreground. actionLoading shows and animates that overlay
 * and dims the label to half opacity. When the view leaves the window, loading is switched off.
 */
package pdb.app.chat.widgets

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.Gravity
import com.google.android.material.shape.MaterialShapeDrawable
import pdb.app.base.R
import pdb.app.base.wigets.LoadingTextView
import unnamed.CircularProgressDrawable
import unnamed.dpToPx
import unnamed.dpToPxFloat
import unnamed.getColorCompat
import pdb.app.im.R as ImR
import pdb.app.wording.R as WordingR

class ChatActionButton @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, style: Int = -1
) : LoadingTextView(context, attributeSet, style) {

    /**
     * A 20dp gray progress indicator, installed as the foreground so it draws over the label.
     */
    internal val overlay = CircularProgressDrawable(20.dpToPx(context), context.getColorCompat(R.color.gray_04))

    init {
        foreground = overlay

        textView.minWidth = 73.dpToPx(context)

        // 1dp near-white outline over a translucent fill, with 14dp corners.
        background = MaterialShapeDrawable().apply {
            strokeWidth = 1.dpToPxFloat(context)
            strokeColor = (ColorStateList.valueOf(context.getColorCompat(R.color.solid_white_85)))
            fillColor = ColorStateList.valueOf(context.getColorCompat(R.color.backtrans_30))
            setCornerSize(14.dpToPxFloat(context))
        }
        textView.setTextColor(context.getColorCompat(R.color.solid_white_98))
        textView.textSize = 12f
        textView.setText(WordingR.string.common_chat)

        val verticalPadding = 6.dpToPx(context)
        val horizontalPadding = 12.dpToPx(context)
        textView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding)
        // Outer padding is cleared, so the text view's 12dp by 6dp padding and its 73dp minimum
        // width alone set the button's size.
        setPadding(0, 0, 0, 0)
        textView.compoundDrawablePadding = 2.dpToPx(context)
        textView.gravity = Gravity.CENTER


        textView.setCompoundDrawablesRelativeWithIntrinsicBounds(
            ImR.drawable.ic_chat_request_16_light,
            0, 0, 0
        )
    }

    /**
     * The initializer does not call the setter, so overlay visibility, label alpha and animation
     * change only on the first assignment.
     */
    var actionLoading: Boolean = true
        set(value) {
            field = value

            overlay.setVisible(value, false)
            textView.alpha = if (value) 0.5f else 1f

            overlay.setRunning(value)
        }

    /**
     * Forcing false on detach stops the overlay animation while off-screen; reattaching does not
     * turn loading back on.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        actionLoading = false
    }
}

/*
 * An EditText that acts as a text sticker, with a rounded background whose fill and text color
 * come from a ColorPreset. It starts with the first preset from ColorPresets.all. The Done action
 * hides the keyboard, and enableTouch can switch off all touch handling.
 */
package pdb.app.user.irl.editor.widgets.sticker

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.inputmethod.EditorInfo
import pdb.app.base.wigets.PBDEditTextView
import unnamed.ColorPreset
import unnamed.ColorPresets
import unnamed.CornerFlag
import unnamed.FontWeight2
import unnamed.RoundedGradientDrawable
import unnamed.applyFontWeight
import unnamed.hideKeyboard
import unnamed.toPx
import unnamed.toPxFloat

class TextSticker @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.editTextStyle
) : PBDEditTextView(context, attrs, defStyleAttr) {
    /**
     * A null value keeps the current colors. The as? cast skips the fill when the background is
     * some other drawable type.
     */
    var styleColor: ColorPreset? = null
        set(value) {
            field = value
            if (value != null) {
                setTextColor(value.textColor)
                (background as? RoundedGradientDrawable)?.let {
                    it.setPaintColor(value.color)
                }
            }
        }

    init {
        val padding = 6.toPx()
        setPadding(padding, padding, padding, padding)
        clearFocus()
        imeOptions = EditorInfo.IME_ACTION_DONE

        minWidth = 14.toPx()
        // first() throws NoSuchElementException if ColorPresets.all returns an empty list.
        val firstColor = ColorPresets.all(context).first()
        background = RoundedGradientDrawable(firstColor.color, 4.toPxFloat(), 4.toPxFloat(), CornerFlag.ALL.flag)
        setTextColor(firstColor.textColor)
        applyFontWeight(FontWeight2.Medium)
        // Returning true consumes Done. Other actions return false and get the default handling.
        setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                hideKeyboard()
                true
            } else {
                false
            }
        }
    }

    fun applyBackgroundColor(color: Int) {
        (background as RoundedGradientDrawable).setPaintColor(color)
        background.invalidateSelf()
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // When touch is disabled, EditText's own handling (focus, cursor, selection) is skipped
        // and the event is reported as unhandled.
        return if (enableTouch) {
            super.onTouchEvent(event)
        } else {
            false
        }
    }

    var enableTouch: Boolean = true
    var editId: String = ""
}

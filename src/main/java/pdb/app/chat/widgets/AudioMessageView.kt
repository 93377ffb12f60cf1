/*
 * Extends BaseAudioView with a small round green accent dot, hides the base icon and adds 10dp
 * vertical padding. unread toggles the dot, and setPrimaryColor recolours the waveform, unit
 * label, loading indicator and duration together.
 */
package pdb.app.chat.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.core.view.isVisible
import pdb.app.base.R
import pdb.app.base.wigets.post.BaseAudioView
import unnamed.clipToCircle
import unnamed.dpAsPx

class AudioMessageView @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, style: Int = -1
) : BaseAudioView(context, attributeSet, style) {

    val accentView = View(context).apply {
        clipToCircle()
        setBackgroundResource(R.color.pbdgreen_04)
    }

    init {
        // The 5dp dot is appended after the existing children, 8dp from the preceding one.
        addView(accentView, LinearLayout.LayoutParams(5.dpAsPx, 5.dpAsPx).apply {
            marginStart = 8.dpAsPx
        })
        icon.isVisible = false
        setPadding(paddingLeft, 10.dpAsPx, paddingRight, 10.dpAsPx)
    }


    /**
     * Starts true, and the dot is visible by default, so the two agree before the first
     * assignment. The setter touches visibility only when the value changes.
     */
    var unread: Boolean = true
        set(value) {
            if (field != value) {
                accentView.isVisible = value
            }
            field = value
        }

    fun setPrimaryColor(primaryColor: Int) {
        waveView.color = primaryColor
        tvUnit.setTextColor(primaryColor)
        loadingView.setColor(primaryColor)
        tvDuration.setTextColor(primaryColor)
    }
}

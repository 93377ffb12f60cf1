/*
 * A rounded FrameLayout button drawn with a MaterialShapeDrawable, with a text view and a centred
 * spinner stacked inside. Its colours and text come from styled attributes. setActive and
 * setLoading both recompute isEnabled from the remembered active flag and the loading state, so
 * they can be called in any order.
 */
package pdb.app.login.wigets

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.view.isVisible
import com.google.android.material.shape.MaterialShapeDrawable
import pdb.app.login.R
import unnamed.toDp

/**
 * The login screens' main button: its text, in the enable colour while active and the disable colour otherwise; while
 * loading it shows a spinner in place of the text and takes no taps.
 */
class LoginActionButton @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attributeSet, defStyleAttr) {

    private val textView = TextView(context).apply { gravity = Gravity.CENTER; textSize = 16f }
    private val progress = ProgressBar(context).apply { isVisible = false }
    private val shape = MaterialShapeDrawable().apply { setCornerSize(29.toDp(context).toFloat()) }
    /**
     * A missing colour attribute gives 0, which is a fully transparent fill.
     */
    private var enableColor = 0
    private var disableColor = 0
    private var active = true

    init {
        context.obtainStyledAttributes(attributeSet, R.styleable.LoginActionButton).apply {
            enableColor = getColor(R.styleable.LoginActionButton_action_enable_color, 0)
            disableColor = getColor(R.styleable.LoginActionButton_action_disable_color, 0)
            textView.text = getText(R.styleable.LoginActionButton_action_text)
            recycle()
        }
        background = shape
        addView(textView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(progress, LayoutParams(32.toDp(context), 32.toDp(context), Gravity.CENTER))
        // Attributes are read before this call, because setActive needs the colours to paint the
        // fill.
        setActive(true)
    }

    fun setActive(active: Boolean) {
        this.active = active
        shape.fillColor = ColorStateList.valueOf(if (active) enableColor else disableColor)
        isEnabled = active && !progress.isVisible
    }

    fun setLoading(loading: Boolean) {
        progress.isVisible = loading
        textView.isVisible = !loading
        // Example: setActive(true) then setLoading(true) leaves the button disabled;
        // setLoading(false) enables it again because active is still true.
        isEnabled = active && !loading
    }
}

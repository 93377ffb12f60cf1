/*
 * A horizontal row that holds a centered single-line title and a 16dp spinner. The spinner shows
 * while the connection state is not Connected. Callers set the title through textView and push
 * connection changes through state.
 */
package pdb.app.chat

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.core.view.isVisible
import io.getstream.chat.android.models.ConnectionState
import pdb.app.base.R
import pdb.app.base.wigets.PBDTextView
import unnamed.AppUtils
import unnamed.DensityUtils
import unnamed.TextFontWeight
import unnamed.ViewExtensions

class IMConnectTitleNativeView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    style: Int = 0,
) : LinearLayout(context, attributeSet, style) {

    /**
     * Public so callers can set the title, which stays on one line and ends in an ellipsis when
     * too long.
     */
    val textView = PBDTextView(context).apply {
        id = View.generateViewId()
        textSize = 17f
        maxLines = 1
        setFontWeight(TextFontWeight.SemiBold)
        ellipsize = TextUtils.TruncateAt.END
        gravity = Gravity.CENTER
        setTextColor(ViewExtensions.getColorCompat(context, R.color.gray_01))
    }

    private val progressBar = ProgressBar(context)

    init {
        orientation = HORIZONTAL
        var params = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT,
        )
        params.gravity = Gravity.CENTER
        addView(
            textView,
            params
        )
        // Hidden at first to match the Connected default of state.
        progressBar.isVisible = false
        progressBar.indeterminateTintList =
            AppUtils.toColorStateList(ViewExtensions.getColorCompat(context, R.color.pbdgreen_04))
        // The spinner gets a 16dp square with a 4dp gap after the text.
        params = LayoutParams(DensityUtils.dp(16), DensityUtils.dp(16))
        params.marginStart = DensityUtils.dp(4)
        params.gravity = Gravity.CENTER
        addView(progressBar, params)
    }

    /**
     * The initializer does not run the setter, so init has to hide the spinner for the starting
     * Connected value.
     */
    var state: ConnectionState = ConnectionState.Connected
        set(value) {
            field = value
            when (value) {
                ConnectionState.Connected -> {
                    progressBar.isVisible = false
                }
                ConnectionState.Connecting -> {
                    progressBar.isVisible = true
                }
                // Offline shows the same spinner as Connecting, so the two states look the same.
                ConnectionState.Offline -> {
                    progressBar.isVisible = true
                }
            }
        }
}

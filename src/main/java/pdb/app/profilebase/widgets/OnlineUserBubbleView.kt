/*
 * Shows a rounded, blurred hint text box with a strip of online users laid over its start, and
 * hides itself whenever that strip hides. The strip does its own loading: bind only hands it the
 * source, ID and lifecycle, and getHappyBubble reads back whatever bubble the strip currently
 * holds, which may be null. The visibility link is set once in init, so it holds for the whole
 * life of the view.
 */
package pdb.app.profilebase.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import pdb.app.base.R.color
import pdb.app.blur.BackdropVisualEffectTextView
import pdb.app.blur.FastBlurEffect
import pdb.app.profilebase.R.drawable
import pdb.app.repo.common.HappyBubble
import pdb.app.wording.R.string
import unnamed.OnlineSource
import unnamed.clipToRoundedOutlineDp
import unnamed.dp
import unnamed.getColorCompat
import unnamed.withAlpha

class OnlineUserBubbleView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    style: Int = 0,
) : FrameLayout(context, attributeSet, style) {

    private val onlineUsersView: OnlineUsersView
    private val hintView: BackdropVisualEffectTextView

    init {
        // A listener, even an empty one, makes the view clickable, so taps on the bubble are
        // consumed here instead of reaching views behind it.
        setOnClickListener {

        }
        clipToOutline = false
        // With clipping turned off, children may draw outside this frame's bounds.
        clipChildren = false
        onlineUsersView = OnlineUsersView(context).apply {
            onClick = { true }
        }
        hintView = BackdropVisualEffectTextView(context).apply {
            textSize = 14f
            setText(string.user_online_input_hint_v2)
            setBackgroundColor(context.getColorCompat(color.bg_02).withAlpha(0.8f))
            setTextColor(context.getColorCompat(color.gray_02))
            setPadding(16.dp, 12.dp, 16.dp, 12.dp)
            visualEffect = FastBlurEffect()
            sampleSize = 10f
            clipToRoundedOutlineDp(24)
            foreground = ContextCompat.getDrawable(context, drawable.fg_online_user_input)
        }
        // Added first, so FrameLayout draws the hint beneath the users strip that is added next.
        addView(hintView, LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT).apply {
            gravity = Gravity.CENTER_VERTICAL
            marginStart = 100.dp
            marginEnd = 32.dp
        })
        // The online users' covers sit at the start, over the hint's 100dp margin.
        addView(onlineUsersView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            gravity = Gravity.CENTER_VERTICAL
        })

        // The bubble is only shown while the online users view is visible
        onlineUsersView.onVisibilityChanged = {
            val visible = onlineUsersView.visibility == View.VISIBLE
            visibility = if (visible) View.VISIBLE else View.GONE
        }
    }

    fun bind(source: OnlineSource, sourceID: String, lifecycle: Lifecycle) {
        onlineUsersView.bind(source, sourceID, lifecycle)
    }

    fun getHappyBubble(): HappyBubble? = onlineUsersView.happyBubble
}

/*
 * Shows the same style of blurred hint box without a users strip, and loads the online user
 * summary itself. bind starts a collection in the lifecycle's coroutine scope that stores each
 * emitted summary and makes the view visible. getHappyBubble reads the bubble from the last stored
 * summary and returns null before the first emission.
 */
package pdb.app.profilebase.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.coroutineScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import pdb.app.base.R.color
import pdb.app.blur.BackdropVisualEffectTextView
import pdb.app.blur.FastBlurEffect
import pdb.app.profilebase.R.drawable
import pdb.app.repo.common.HappyBubble
import pdb.app.repo.user.OnlineUserSummaryData
import pdb.app.wording.R.string
import unnamed.ApiProvider
import unnamed.OnlineUserApi
import unnamed.OnlineSource
import unnamed.clipToRoundedOutlineDp
import unnamed.dp
import unnamed.getColorCompat
import unnamed.getOnlineUserSummary
import unnamed.withAlpha

class OnlineUserBubbleViewV2 @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    style: Int = 0,
) : FrameLayout(context, attributeSet, style) {

    private val hintView: BackdropVisualEffectTextView
    private var summary: OnlineUserSummaryData? = null

    init {
        setOnClickListener {

        }
        clipToOutline = false
        clipChildren = false
        hintView = BackdropVisualEffectTextView(context).apply {
            textSize = 14f
            setText(string.user_online_interest_input_hint)
            setBackgroundColor(context.getColorCompat(color.bg_02).withAlpha(0.8f))
            setTextColor(context.getColorCompat(color.gray_02))
            setPadding(16.dp, 12.dp, 16.dp, 12.dp)
            visualEffect = FastBlurEffect()
            sampleSize = 10f
            clipToRoundedOutlineDp(24)
            foreground = ContextCompat.getDrawable(context, drawable.fg_online_user_input)
        }
        addView(hintView, LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT).apply {
            gravity = Gravity.CENTER_VERTICAL
            marginStart = 48.dp
            // The end margin copies the start value at the moment it is assigned, which gives
            // symmetric 48dp insets; a later change to marginStart does not carry over.
            marginEnd = marginStart
        })
    }

    fun bind(source: OnlineSource, sourceID: String, lifecycle: Lifecycle) {
        // The job is cancelled when the lifecycle is destroyed, and each call to bind launches its
        // own collector.
        lifecycle.coroutineScope.launch {
            val api = ApiProvider.retrofit().create(OnlineUserApi::class.java)
            // collectLatest cancels an unfinished block when a newer summary arrives, so only the
            // latest value is kept.
            api.getOnlineUserSummary(source, sourceID).collectLatest {
                // Stored before the view is shown, so getHappyBubble already sees this summary
                // once the bubble appears.
                summary = it
                visibility = View.VISIBLE
            }
        }
    }

    fun getHappyBubble(): HappyBubble? = summary?.bubble
}

/*
 * A small horizontal pill showing an emoji followed by a rotated dropdown arrow. It starts with
 * the sun emoji. showStatus then picks the emoji: hidden-online status wins, next comes a matching
 * wording from the current user config, and last comes a fixed mapping of FeelingStatus values.
 */
package pdb.app.chat.bubble

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import pdb.app.base.R
import pdb.app.base.ui.PDBImageView
import pdb.app.base.wigets.PBDTextView
import pdb.app.common.UserContext
import pdb.app.repo.user.FeelingStatus
import unnamed.DpConverter
import unnamed.clipToCircle
import unnamed.getColorCompat
import pdb.app.chat.R as ChatR
import pdb.app.wording.R as WordingR

class FeelingStatusView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attributeSet, defStyleAttr) {

    /**
     * Public text view that showStatus writes into.
     */
    val emojiView = PBDTextView(context)

    init {
        // Every instance gets this same view id.
        id = ChatR.id.changeBubbleFeeling
        clipToCircle()
        orientation = HORIZONTAL
        setBackgroundColor(getColorCompat(context, R.color.bg_03))
        val horizontalPadding = DpConverter.dpToPx(9)
        setPadding(horizontalPadding, DpConverter.dpToPx(2), DpConverter.dpToPx(5), DpConverter.dpToPx(2))
        emojiView.textSize = 18f
        emojiView.setTextColor(Color.WHITE)
        emojiView.text = context.getString(WordingR.string.emoji_sun)
        addView(emojiView)
        val arrow = PDBImageView(context).apply {
            // Turned a quarter turn counterclockwise from the drawable's own orientation.
            rotation = -90f
            setImageResource(R.drawable.ic_dropdown_arrow)
        }
        addView(arrow, LayoutParams(DpConverter.dpToPx(16), DpConverter.dpToPx(16)).apply {
            gravity = Gravity.CENTER_VERTICAL
        })
    }

    fun showStatus(
        feelingStatus: Int?,
        isHideOnline: Boolean = false
    ) {
        // When isHideOnline is true, feelingStatus is ignored and a fixed emoji is shown.
        if (isHideOnline) {
            emojiView.text = "\uD83E\uDEE5"
        } else {
            // Reads the config's current value once. A null page config, a null wordings list or
            // no matching id gives null. Because of the null check inside the predicate, a null
            // status never matches. For example, status 2 with a wording whose id is 2 shows that
            // wording's emoji.
            val emoji = UserContext.current().userConfigState.value
                .userPageConfig
                ?.relationshipWordings
                ?.firstOrNull { feelingStatus != null && it.id == feelingStatus }
                ?.emoji
            if (emoji != null) {
                emojiView.text = emoji
                return
            }
            // Fallback used when the config has no match. Null, or any value other than these
            // three statuses, shows the sun.
            emojiView.text = when (feelingStatus) {
                FeelingStatus.createStatusZero().status -> context.getString(WordingR.string.emoji_sun)
                FeelingStatus.createStatusOne().status -> context.getString(WordingR.string.emoji_moon)
                FeelingStatus.createStatusTwo().status -> context.getString(WordingR.string.emoji_star)
                else -> context.getString(WordingR.string.emoji_sun)
            }
        }
    }
}

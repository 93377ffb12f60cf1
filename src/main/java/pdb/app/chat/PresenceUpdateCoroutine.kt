/*
 * Fills the chat header from a ChatTitleState: the name, a presence line and, if the binding
 * exists, the accept-request title. When the partner is not shown online and was last active over
 * a minute ago or at an unknown time, the presence line is a relative minutes, hours or days
 * phrase. Otherwise it is a green online label. With no user, or presence not visible, the line is
 * cleared and hidden.
 */
package pdb.app.chat

import android.text.Spannable
import android.text.SpannedString
import android.text.style.ForegroundColorSpan
import android.view.View

import androidx.lifecycle.Lifecycle

import pdb.app.base.R
import pdb.app.base.wigets.PBDTextView
import pdb.app.common.billing.UsernameView
import pdb.app.im.typing.TypingIndicatorAnimationView
import pdb.app.wording.R as WordingR

import unnamed.ChatTitleState
import unnamed.TimeUtils
import unnamed.getColorCompat
import unnamed.isPresenceVisible
import unnamed.isShownOnline

// Shows the chat name and the partner's online state or last activity
suspend fun presenceUpdateCoroutine(
    lifecycle: Lifecycle,
    tvUsername: UsernameView,
    tvPresent: PBDTextView,
    typingView: TypingIndicatorAnimationView,
    fragment: ChatFragment,
    state: ChatTitleState
) {
    // Returns before touching any view once the lifecycle is destroyed.
    if (lifecycle.currentState == Lifecycle.State.DESTROYED) {
        return
    }
    tvUsername.setText(state.name)
    val user = state.user
    if (user != null && user.isPresenceVisible()) {
        val lastActive = user.lastActive
        // Prefers the user's lastActive time and falls back to the state's lastActiveAt; the
        // result may be null.
        val minutes = TimeUtils.minutesSince(lastActive?.time ?: state.lastActiveAt)
        // A null minutes value also takes this branch, which leaves text null, clears the line and
        // so hides it below.
        if (!user.isShownOnline() && (minutes == null || minutes > 1L)) {
            var text: String? = null
            if (minutes != null) {
                val totalMinutes = minutes.toInt()
                // Example: 45 minutes uses the minutes plural with 45; 150 gives hours 150 / 60 =
                // 2; 3000 gives days 3000 / 60 / 24 = 2, truncated.
                text = if (totalMinutes < 60) {
                    fragment.context?.resources?.getQuantityString(
                        WordingR.plurals.time_string_minutes_ago_normal, totalMinutes, totalMinutes
                    )
                } else if (totalMinutes < 1440) {
                    val hours = totalMinutes / 60
                    fragment.context?.resources?.getQuantityString(
                        WordingR.plurals.time_string_hours_ago_normal, hours, hours
                    )
                } else {
                    val days = totalMinutes / 60 / 24
                    fragment.context?.resources?.getQuantityString(
                        WordingR.plurals.time_string_days_ago_normal, days, days
                    )
                }
            }
            tvPresent.text = text
        } else {
            // The span covers only the appended online label, coloured with pbdgreen_04.
            val builder = PBDTextView.SafeSpannableStringBuilder(rangeInvalidAction = NoOpAction)
            val span = ForegroundColorSpan(fragment.getColorCompat(R.color.pbdgreen_04))
            val start = builder.length
            builder.append(fragment.getString(WordingR.string.online))
            builder.setSpan(span, start, builder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            tvPresent.text = SpannedString(builder)
        }
    } else {
        tvPresent.text = null
    }

    // The presence line is hidden while typing is shown or when it has no text
    tvPresent.visibility =
        if (typingView.visibility != View.VISIBLE && !tvPresent.text.isNullOrEmpty()) View.VISIBLE else View.GONE

    // The accept-request title is set with the chat name only when that binding exists.
    fragment.getAcceptRequestBinding()?.let { binding ->
        binding.tvTitle.text = fragment.getString(WordingR.string.chat_accept_request_title, state.name)
    }
}

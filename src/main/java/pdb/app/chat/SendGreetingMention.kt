/*
 * Sends a greeting that mentions the user taken from a join-group message. A MentionSpan covers
 * the "@name " prefix, and the text goes to the view model as an immutable SpannedString.
 */
package pdb.app.chat

import android.text.Spannable
import android.text.SpannedString

import io.getstream.chat.android.models.Message

import pdb.app.base.span.MentionSpan
import pdb.app.base.wigets.PBDTextView

import unnamed.MessageUtils

class SendGreetingMention(
    private val message: Message,
    private val model: ChatViewModel
) {

    suspend fun run() {
        // Returns without sending anything if either the user id or the username is missing.
        val mentionUserId = MessageUtils.getJoinGroupUserId(message) ?: return
        val mentionUsername = MessageUtils.getJoinGroupUsername(message) ?: return

        val greeting = PBDTextView.SafeSpannableStringBuilder(rangeInvalidAction = {}).apply {
            val usernamePrefix = "@$mentionUsername "
            val span = MentionSpan(
                usernamePrefix,
                "",
                -1,
                mentionUserId
            )
            // start is captured before the append, so the span covers exactly the prefix. Because
            // the span is INCLUSIVE_EXCLUSIVE, the later "Hi!" text stays outside it.
            val start = length
            append(usernamePrefix)
            setSpan(span, start, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            append("Hi! 👋")
        }

        model.sendMessage(
            SpannedString(greeting)
        )
    }
}

/*
 * Shows the chat footer explaining channel expiry. The constructor styles the text view once:
 * 12sp, gray_05, centered, full width and 48dp padding on every side. Each bind builds the tip
 * text from the expiry duration and colors the highlighted part green.
 */
package pdb.app.chat.message.holder

import android.text.Spannable
import android.text.SpannedString
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import pdb.app.base.R as BaseR
import pdb.app.base.ui.BaseViewHolder
import pdb.app.base.wigets.PBDTextView
import pdb.app.chat.message.ChatMassageAdapter
import pdb.app.wording.R as WordingR
import unnamed.MessageComponents
import unnamed.dpToPxPadding
import unnamed.dpToPxWithContext
import unnamed.getColorCompat
import unnamed.getExpiredChannelDuration

class FooterViewHolder(
    private val textView: PBDTextView,
    adapter: ChatMassageAdapter,
) : BaseViewHolder<MessageComponents>(textView, adapter) {

    init {
        textView.textSize = 12f
        textView.setTextColor(itemContext.getColorCompat(BaseR.color.gray_05))
        textView.gravity = Gravity.CENTER
        textView.layoutParams = RecyclerView.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // Every side gets 48dp, but the right side uses dpToPxPadding while the other three use
        // dpToPxWithContext.
        textView.setPadding(
            48.dpToPxWithContext(itemContext),
            48.dpToPxWithContext(itemContext),
            48.dpToPxPadding(),
            48.dpToPxWithContext(itemContext),
        )
    }

    override fun bindDataWithPayloads(data: MessageComponents, position: Int, payloads: List<Any>?) {
        super.bindDataWithPayloads(data, position, payloads)
        data as MessageComponents.Footer
        val text = PBDTextView.SafeSpannableStringBuilder {}.apply {
            // The duration goes into the highlight string, and the highlight string goes into the
            // full tip string.
            val expiredDay = getExpiredChannelDuration()
            val highligh = itemContext.getString(WordingR.string.chat_expired_footer_tips_highligh, expiredDay)
            append(itemContext.getString(WordingR.string.chat_expire_footer_tips, highligh))
            // If the highlight isn't found, indexOf gives -1 and this falls back to 0, and the end
            // is capped at the text length so setSpan stays in bounds. For example, with a
            // 10-character highlight missing from a 30-character text, the span covers 0 to 10.
            val start = indexOf(highligh).coerceAtLeast(0)
            setSpan(
                ForegroundColorSpan(itemContext.getColorCompat(BaseR.color.pbdgreen_04)),
                start,
                (start + highligh.length).coerceAtMost(length),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
        }
        // Copies the builder into an immutable SpannedString before setting it on the view.
        textView.text = SpannedString(text)
    }
}

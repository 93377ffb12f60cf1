/*
 * Inserts a styled mention of the chosen group member into the message input and then reopens the
 * keyboard. The mention replaces the text from the captured start to the cursor.
 */
package pdb.app.chat

import android.text.SpannableStringBuilder
import androidx.lifecycle.lifecycleScope
import pdb.app.base.R
import pdb.app.base.span.MentionSpan
import pdb.app.im.api.models.GroupMember2
import unnamed.resolveColor
import unnamed.showImeDelayed
import unnamed.withWeight

class MentionInsertAction(
    private val fragment: ChatFragment,
    private val text: CharSequence,
    private val start: Int
) : (GroupMember2) -> Unit {
    override fun invoke(member: GroupMember2) {
        val binding = fragment.binding.chatInputPanel.binding.etInput
        val currText = binding.text
        // If the text changed after the sheet opened, the captured start may no longer line up, so
        // nothing is inserted.
        if (currText == text) {
            // user hasn't changed text
            val builder = binding.text as SpannableStringBuilder
            val end = binding.selectionStart
            val colorLink = resolveColor(fragment, R.color.sematic_link)
            // With start 4 and the cursor at 7, three characters are replaced. A start of -1, or
            // one at or past the cursor, leaves the text unchanged.
            if (start != -1 && start < end) {
                val span = MentionSpan(
                    "@${member.name} ",
                    "",
                    colorLink,
                    member.id,
                    withWeight(binding.typeface, 500, binding.typeface.isItalic)
                )
                builder.replace(start, end, span.spacedText)
            }
        }
        // The keyboard comes back even when nothing was inserted.
        binding.showImeDelayed(fragment.lifecycleScope, 100L)
    }
}

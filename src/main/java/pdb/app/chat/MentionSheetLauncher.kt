/*
 * Hides the keyboard, waits 250 ms, then opens the member sheet for the target. The member picked
 * there is inserted by MentionInsertAction using the captured text and start.
 */
package pdb.app.chat

import kotlinx.coroutines.delay
import pdb.app.chat.groups.mention.MentionMembersSheet

class MentionSheetLauncher(
    private val fragment: ChatFragment,
    private val target: String,
    private val text: CharSequence,
    private val start: Int
) {
    suspend fun run() {
        fragment.binding.chatInputPanel.hideKeyboard()
        delay(250)
        MentionMembersSheet.show(
            fragment.parentFragmentManager,
            target,
            MentionInsertAction(fragment, text, start)
        )
    }
}

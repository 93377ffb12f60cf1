/*
 * Routes toolbar clicks by view id. The left action leaves the instant chat and finishes the
 * activity, and the right action starts listening. Both mark the prompt handled, and any other id
 * is ignored.
 */
package pdb.app.chat

import android.view.View
import pdb.app.chat.instant.InstantChatTracker

class OnToolbarActionClick(
    private val fragment: ChatFragment
) : (View) -> Unit {
    override fun invoke(v: View) {
        when (v.id) {
            R.id.tvLeftAction -> {
                fragment.viewModel.leaveInstantChat()
                InstantChatTracker.markPromptHandled(true)
                fragment.activity?.finish()
            }
            R.id.tvRightAction -> {
                InstantChatTracker.markPromptHandled(true)
                fragment.viewModel.startListening()
            }
        }
    }
}

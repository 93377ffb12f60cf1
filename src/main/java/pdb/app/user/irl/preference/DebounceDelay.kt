package pdb.app.user.irl.preference

import pdb.app.user.irl.preference.IRLFeedPreferenceViewModel.SearchChatReq

/**
 * Debounce time in milliseconds for a search request: none when confirmed, else 300.
 */
object DebounceDelay : (SearchChatReq) -> Long {

    override fun invoke(it: SearchChatReq): Long {
        // Confirmed requests run at once; the rest wait 300 ms.
        return if (it.isConfirm) 0 else 300
    }
}

/*
 * Launches a job that suspends until the search chats flow emits once, then stores it as the tab's
 * pull refresh job. Nothing is launched while a stored job is still active.
 */
package pdb.app.inbox.chats

import kotlinx.coroutines.flow.first

internal class ObserveRequestsLauncher(private val tab: HomeChatsV2Tab) : () -> Unit {
    override fun invoke() {
        val existing = HomeChatsV2Tab.pullRefreshJobOf(tab)
        if (existing == null || !existing.isActive) {
            HomeChatsV2Tab.setPullRefreshJob(tab, tab.launch {
                HomeChatsV2Tab.inboxViewModelOf(tab).getSearchChats(tab.viewLifecycleOwner).first()
            })
        }
    }
}

/*
 * Launches a job that suspends until the inbox chats flow emits once, then stores it as the tab's
 * list refresh job. Nothing is launched while a stored job is still active.
 */
package pdb.app.inbox.chats

import kotlinx.coroutines.flow.first

internal class ObserveChatsLauncher(private val tab: HomeChatsV2Tab) : () -> Unit {
    override fun invoke() {
        val existing = HomeChatsV2Tab.listRefreshJobOf(tab)
        if (existing == null || !existing.isActive) {
            HomeChatsV2Tab.setListRefreshJob(tab, tab.launch {
                HomeChatsV2Tab.inboxViewModelOf(tab).getChatsFlow(tab.viewLifecycleOwner).first()
            })
        }
    }
}

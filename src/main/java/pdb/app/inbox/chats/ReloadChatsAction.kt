/*
 * Reloads chats by asking the inbox view model to search chats, scoped to the tab's view
 * lifecycle.
 */
package pdb.app.inbox.chats

internal class ReloadChatsAction(private val tab: HomeChatsV2Tab) : () -> Unit {
    override fun invoke() {
        HomeChatsV2Tab.inboxViewModelOf(tab).searchChats(tab.viewLifecycleOwner)
    }
}

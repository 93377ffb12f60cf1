/*
 * When invoked as a no-argument callback, clears the friends view model's banner.
 */
package pdb.app.inbox.chats

internal class ReloadFriendsAction(private val tab: HomeChatsV2Tab) : () -> Unit {
    override fun invoke() {
        HomeChatsV2Tab.friendsViewModelOf(tab).clearBanner()
    }
}

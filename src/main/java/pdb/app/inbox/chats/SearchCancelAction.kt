package pdb.app.inbox.chats

/** The search header's cancel: the chats tab lists all its chats again. */
class SearchCancelAction(private val tab: HomeChatsV2Tab) : () -> Unit {
    override fun invoke() {
        HomeChatsV2Tab.inboxViewModelOf(tab).searchChats("", false, true)
    }
}

package pdb.app.inbox.chats

/**
 * The search header's query for the chats tab: by chat name, or also by message text; typed text waits for a pause,
 * a submitted one or a filter change searches at once.
 */
class SearchQueryListener(private val tab: HomeChatsV2Tab) : (String, Boolean, Boolean) -> Unit {
    override fun invoke(keyword: String, byMessage: Boolean, immediately: Boolean) {
        HomeChatsV2Tab.inboxViewModelOf(tab).searchChats(keyword, byMessage, immediately)
    }
}

/*
 * Refreshes the chat fragment on each emitted string, ignoring its content.
 */
package pdb.app.chat

class ChatRefreshCollector(
    private val chatFragment: ChatFragment
) {
    fun collect(s: String) {
        chatFragment.refresh()
    }
}

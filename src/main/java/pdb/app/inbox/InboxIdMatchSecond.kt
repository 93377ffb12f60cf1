package pdb.app.inbox

import unnamed.InboxItem

class InboxIdMatchSecond(private val id: String): Function1<InboxItem, Boolean> {
    override fun invoke(entry: InboxItem): Boolean {
        // Entries of any other type never match, because the null cast result never equals a
        // non-null id.
        return (entry as? InboxItem)?.getId() == id
    }
}

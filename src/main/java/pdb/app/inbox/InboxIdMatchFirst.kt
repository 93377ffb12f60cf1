package pdb.app.inbox

import unnamed.InboxChannelEntry
import unnamed.InboxEntry

class InboxIdMatchFirst(private val id: String): Function1<InboxEntry, Boolean> {
    override fun invoke(entry: InboxEntry): Boolean {
        // Entries of any other type never match, because the null cast result never equals a
        // non-null id.
        return (entry as? InboxChannelEntry)?.getId() == id
    }
}

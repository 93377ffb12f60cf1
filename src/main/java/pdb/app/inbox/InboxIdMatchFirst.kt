/*
 * Predicate that is true when an inbox item's id equals the given id.
 */
package pdb.app.inbox

import unnamed.InboxItem

class InboxIdMatchFirst(private val id: String): Function1<InboxItem, Boolean> {
    override fun invoke(entry: InboxItem): Boolean {
        return entry.getId() == id
    }
}

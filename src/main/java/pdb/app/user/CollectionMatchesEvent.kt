/*
 * Predicate for removeAll that matches collections whose id equals the event's collectionId; the
 * event must be a CollectionRemovedEvent or the cast throws.
 */
package pdb.app.user

import pdb.app.repo.collections.Collection
import unnamed.BusEvent
import unnamed.CollectionRemovedEvent

internal class CollectionMatchesEvent(
    private val event: BusEvent,
) : (Collection) -> Boolean {
    override operator fun invoke(it: Collection): Boolean =
        it.id == (event as CollectionRemovedEvent).collectionId
}

package unnamed

import pdb.app.repo.collections.Collection

/** A collection was created. */
data class AddCollectionEvent(val collection: Collection) : BusEvent

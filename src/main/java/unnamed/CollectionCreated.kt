package unnamed

import pdb.app.repo.collections.Collection

/** Posted after the user created [collection]. */
data class CollectionCreated(val collection: Collection) : BusEvent

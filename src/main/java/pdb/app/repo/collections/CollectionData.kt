package pdb.app.repo.collections

import androidx.annotation.Keep
import unnamed.JsonName

/**
 * Wraps a single collection under the "collection" key.
 */
@Keep
data class CollectionData(
    @JsonName("collection")
    val collection: Collection,
)

package pdb.app.repo.collections

import androidx.annotation.Keep
import unnamed.JsonName

/**
 * Wraps the response whose "collections" field holds the user's default collections.
 */
@Keep
data class AllUserDefaultCollectionData(
    @JsonName("collections")
    val collections: DefaultCollections,
)

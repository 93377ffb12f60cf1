/*
 * Wraps the DefaultCollections object parsed from the JSON key "collections".
 */
package pdb.app.repo.collections

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class AllUserDefaultCollectionData(
    @SerializedName("collections")
    val collections: DefaultCollections,
)

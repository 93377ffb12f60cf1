/*
 * Wraps a single Collection parsed from the JSON key "collection".
 */
package pdb.app.repo.collections

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class CollectionData(
    @SerializedName("collection")
    val collection: Collection,
)

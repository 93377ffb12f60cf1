/*
 * Matches a JSON object whose collection key holds one DefaultCollection.
 */
package pdb.app.repo.collections

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class DefaultCollectionData(
    @SerializedName("collection")
    val collection: DefaultCollection
)

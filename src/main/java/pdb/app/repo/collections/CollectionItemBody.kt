/*
 * Gson-mapped pair of an item ID and its type string.
 */
package pdb.app.repo.collections

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class CollectionItemBody(
    @SerializedName("itemID")
    val itemID: String,
    @SerializedName("itemType")
    val itemType: String
)

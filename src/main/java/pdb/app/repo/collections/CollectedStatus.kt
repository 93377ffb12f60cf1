/*
 * Holds two JSON booleans that CollectedStatusData.isSaved reads together, treating either one
 * being true as saved.
 */
package pdb.app.repo.collections

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class CollectedStatus(
    @SerializedName("collectedByCreated")
    val collectedByCreated: Boolean,
    @SerializedName("collectedByDefault")
    val collectedByDefault: Boolean,
)

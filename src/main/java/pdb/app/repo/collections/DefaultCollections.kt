/*
 * Holds the default profile and subcategory collections, and either is null when absent from the
 * JSON.
 */
package pdb.app.repo.collections

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class DefaultCollections(
    @SerializedName("profile")
    val profile: DefaultCollection?,
    @SerializedName("subcategory")
    val subcategory: DefaultCollection?
)

/*
 * Wraps a list of subcategory IDs in an object whose Gson JSON key is subcategoryIDs.
 */
package pdb.app.onboarding.api

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class SubcategoryIDSBody(
    @field:SerializedName("subcategoryIDs")
    val subcategoryIDs: List<String>
)

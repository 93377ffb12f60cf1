/*
 * Gson-mapped wrapper carrying a single subcatID string.
 */
package pdb.app.repo.collections

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class SubCatID(
    @SerializedName("subcatID")
    val subcatID: String
)

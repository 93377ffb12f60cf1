/*
 * A Gson-mapped record that ties a source to category, profile, property and subcategory
 * identifiers, plus a type string.
 */
package pdb.app.repo.board

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class Source(
    @SerializedName("categoryID")
    val categoryID: String,
    @SerializedName("profileID")
    val profileID: String,
    @SerializedName("propertyID")
    val propertyID: String,
    @SerializedName("subcategoryID")
    val subcategoryID: String,
    @SerializedName(value = "subcategoryName", alternate = ["sourceName"])
    val subcategoryName: String,
    @SerializedName("type")
    val type: String
)

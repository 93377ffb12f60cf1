/*
 * Gson-mapped pair of relation status strings, kept from shrinking for reflective parsing.
 */
package pdb.app.repo.user

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class UserRelation(
    @SerializedName("relationStatus")
    val relationStatus: String,
    @SerializedName("blockRelationStatus")
    val blockRelationStatus: String
) {

}

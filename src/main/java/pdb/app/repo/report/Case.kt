/*
 * One case listed under a rule, read by Gson from the createDate, description and id keys.
 */
package pdb.app.repo.report

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class Case(
    @SerializedName("createDate")
    val createDate: Long,
    @SerializedName("description")
    val description: String,
    @SerializedName("id")
    val id: String
)

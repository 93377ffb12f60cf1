/*
 * Carries one division id, serialized under the key divisionID.
 */
package pdb.app.repo.user

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class DivisionIDBody(
    @SerializedName("divisionID")
    val divisionID: String
)

/*
 * Gson model for a single flag read from "canEdit".
 */
package pdb.app.repo.board

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class CanEditData(
    @SerializedName("canEdit")
    val canEdit: Boolean
)

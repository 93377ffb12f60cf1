/*
 * Gson model for a single flag read from "canPost".
 */
package pdb.app.repo.board

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class CanPostData(
    @SerializedName("canPost")
    val canPost: Boolean
)

/*
 * Gson model that pairs a board type id with its name, read from the "id" and "name" keys.
 */
package pdb.app.repo.board

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class BoardType(
    @SerializedName("id")
    val id: String,
    @SerializedName("name")
    val name: String
)

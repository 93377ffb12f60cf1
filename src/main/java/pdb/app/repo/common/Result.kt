/*
 * Gson model for a looked-up resource. It holds an id, a type string, and a nullable profile and
 * board.
 */
package pdb.app.repo.common

import androidx.annotation.Keep

import pdb.app.repo.board.Board
import pdb.app.repo.profile.Profile

import com.google.gson.annotations.SerializedName

@Keep
data class Result(
    @SerializedName("id")
    val id: String,
    @SerializedName("profile")
    val profile: Profile?,
    @SerializedName("board")
    val board: Board?,
    @SerializedName("type")
    val type: String
)

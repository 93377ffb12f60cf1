/*
 * Gson-mapped profile payload that adds locally counted comment and post increments to
 * server-provided counts without altering them.
 */
package pdb.app.repo.profile

import androidx.annotation.Keep
import pdb.app.repo.board.Board
import com.google.gson.annotations.SerializedName

@Keep
data class ProfileData constructor(
    @field:SerializedName("profile")
    val profile: Profile,
    @field:SerializedName("allowBoardConnecting")
    val allowBoardConnecting: Boolean,
    @field:SerializedName("board")
    val board: Board?,
    val fromServer: Boolean?,
) {
    private var appendCommendCount = 0
    private var appendPostCount = 0
    fun commentCount(): Int = profile.commentCount() + appendCommendCount
    fun increaseCommentCount(count: Int = 1) {
        appendCommendCount += count
    }

    fun increasePostCount(count: Int = 1) {
        appendPostCount += count
    }

    /**
     * With no increments, a missing board yields -1; otherwise it is the board count (0 if absent)
     * plus the increments, e.g. 5 + 2 = 7.
     */
    fun postCount(): Int = when {
        appendPostCount != 0 -> (board?.postCount ?: 0) + appendPostCount
        else -> board?.postCount ?: -1
    }
}

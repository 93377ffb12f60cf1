/*
 * Describes one post with its author, board, content, title, type and hidden and pinned flags;
 * Gson fills each field from the JSON key named in its SerializedName.
 */
package pdb.app.repo.post

import androidx.annotation.Keep
import pdb.app.repo.analysis.Author
import pdb.app.repo.board.Board
import com.google.gson.annotations.SerializedName

@Keep
data class OP(
    @SerializedName("author") val author: Author,
    @SerializedName("board") val board: Board,
    @SerializedName("content") val content: String,
    @SerializedName("id") val id: String,
    @SerializedName("isHidden") val isHidden: Boolean,
    @SerializedName("isPinned") val isPinned: Boolean,
    @SerializedName("title") val title: String,
    @SerializedName("type") val type: String
)

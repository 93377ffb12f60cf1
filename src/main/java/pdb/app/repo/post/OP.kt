package pdb.app.repo.post

import androidx.annotation.Keep
import pdb.app.repo.analysis.Author
import pdb.app.repo.board.Board
import unnamed.JsonName

/**
 * Every field is non-null; type stays a raw string, not an enum.
 */
@Keep
data class OP(
    @JsonName("author") val author: Author,
    @JsonName("board") val board: Board,
    @JsonName("content") val content: String,
    @JsonName("id") val id: String,
    @JsonName("isHidden") val isHidden: Boolean,
    @JsonName("isPinned") val isPinned: Boolean,
    @JsonName("title") val title: String,
    @JsonName("type") val type: String
)

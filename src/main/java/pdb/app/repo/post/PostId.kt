package pdb.app.repo.post

import androidx.annotation.Keep
import unnamed.JsonName

/**
 * Also filled from a postID key through the alternate name.
 */
@Keep
data class PostId(
    @JsonName("commentId", alternate = ["postID"]) val commentId: String
)

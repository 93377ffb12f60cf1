package pdb.app.repo.post

import androidx.annotation.Keep
import pdb.app.network.bean.Cursor
import com.google.gson.annotations.SerializedName as uj5

/**
 * results and op may be null, so callers must handle a page without them.
 */
@Keep
data class PostReplyData(
    @uj5("cursor")
    val cursor: Cursor,
    @uj5("hasMore")
    val hasMore: Boolean,
    @uj5("results")
    val results: List<PostReply>?,
    @uj5("op")
    val op: OP?
)

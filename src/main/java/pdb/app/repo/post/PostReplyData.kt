/*
 * Holds one page of post replies parsed by Gson, with cursor and hasMore for paging; results and
 * op may be null.
 */
package pdb.app.repo.post

import androidx.annotation.Keep
import pdb.app.network.bean.Cursor
import com.google.gson.annotations.SerializedName

@Keep
data class PostReplyData(
    @SerializedName("cursor")
    val cursor: Cursor,
    @SerializedName("hasMore")
    val hasMore: Boolean,
    @SerializedName("results")
    val results: List<PostReply>?,
    @SerializedName("op")
    val op: OP?
)

package pdb.app.repo.analysis

import androidx.annotation.Keep
import pdb.app.network.bean.Cursor
import com.google.gson.annotations.SerializedName as uj5

/**
 * op is the only nullable field; cursor, results and total are non-null.
 */
@Keep
data class RepliesOfReplyData(
    @field:uj5("cursor")
    val cursor: Cursor,
    @field:uj5("results")
    val results: List<ReplyResult>,
    @field:uj5("total")
    val total: Int,
    @field:uj5("op")
    val op: OP?,
)

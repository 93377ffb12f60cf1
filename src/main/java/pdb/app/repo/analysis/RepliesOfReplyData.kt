/*
 * Holds one Gson-parsed page of replies to a reply, with a paging cursor and a total count.
 */
package pdb.app.repo.analysis

import androidx.annotation.Keep
import pdb.app.network.bean.Cursor
import com.google.gson.annotations.SerializedName

/**
 * op is nullable, so a missing op key stays null.
 */
@Keep
data class RepliesOfReplyData(
    @field:SerializedName("cursor")
    val cursor: Cursor,
    @field:SerializedName("results")
    val results: List<ReplyResult>,
    @field:SerializedName("total")
    val total: Int,
    @field:SerializedName("op")
    val op: OP?,
)

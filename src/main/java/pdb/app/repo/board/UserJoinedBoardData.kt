/*
 * One page of boards the user has joined, parsed by Gson, which reports its size and end state
 * through Paginated.
 */
package pdb.app.repo.board

import androidx.annotation.Keep
import pdb.app.network.bean.Cursor
import com.google.gson.annotations.SerializedName
import unnamed.Paginated

@Keep
data class UserJoinedBoardData(
    @SerializedName("results")
    val boards: List<Board>?,
    @SerializedName("total")
    val total: Int?,
    @SerializedName("cursor")
    val cursor: Cursor
) : Paginated {

    override fun count(): Int {
        // A null board list counts as zero items.
        return boards?.size ?: 0
    }

    override fun isNoMore(): Boolean {
        // The end-of-list state comes from the cursor.
        return cursor.isNoMore
    }
}

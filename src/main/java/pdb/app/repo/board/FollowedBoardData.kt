/*
 * Gson maps one page of followed boards into this class, and paging code reads its size and end
 * state through PagedData.
 */
package pdb.app.repo.board

import androidx.annotation.Keep
import pdb.app.network.bean.Cursor
import pdb.app.network.bean.Image
import com.google.gson.annotations.SerializedName
import unnamed.PagedData

@Keep
data class FollowedBoardData(
    @SerializedName("boards")
    val boards: List<Board>,
    @SerializedName("cursor")
    val cursor: Cursor,
    @SerializedName("total")
    val total: Int,
    @SerializedName("trendingImage")
    val trendingImage: Image?
): PagedData {
    override fun count(): Int = boards.size

    /**
     * The list is at its end once the next cursor is an empty string.
     */
    override fun isNoMore(): Boolean = cursor.nextCursor.isEmpty()
}

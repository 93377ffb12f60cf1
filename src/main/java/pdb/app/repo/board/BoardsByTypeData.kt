/*
 * Gson model for one page of Board entries of a board type, read from "results", that answers
 * PagedData queries.
 */
package pdb.app.repo.board

import androidx.annotation.Keep

import pdb.app.network.bean.Cursor

import unnamed.PagedData
import com.google.gson.annotations.SerializedName

@Keep
data class BoardsByTypeData(
    @SerializedName("boardTypeID")
    val boardTypeID: String,
    @SerializedName("cursor")
    val cursor: Cursor,
    @SerializedName("results")
    val topics: List<Board>
) : PagedData {
    override fun count(): Int = topics.size

    /**
     * The end-of-data check comes from the cursor, not from an empty list.
     */
    override fun isNoMore(): Boolean = cursor.isNoMore
}

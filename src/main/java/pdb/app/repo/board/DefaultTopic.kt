/*
 * Gson model with the same JSON fields as BoardsByTypeData, meaning a board type id, a cursor and
 * the "results" boards, but without the PagedData methods.
 */
package pdb.app.repo.board

import androidx.annotation.Keep

import pdb.app.network.bean.Cursor

import com.google.gson.annotations.SerializedName

@Keep
data class DefaultTopic(
    @SerializedName("boardTypeID")
    val boardTypeID: String,
    @SerializedName("cursor")
    val cursor: Cursor,
    @SerializedName("results")
    val topics: List<Board>
)

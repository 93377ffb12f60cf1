package pdb.app.repo.board

import androidx.annotation.Keep

import pdb.app.network.bean.Cursor

import unnamed.JsonKey

/**
 * Has the same shape as BoardsByTypeData but does not implement PagedData.
 */
@Keep
data class DefaultTopic(
    @JsonKey("boardTypeID")
    val boardTypeID: String,
    @JsonKey("cursor")
    val cursor: Cursor,
    @JsonKey("results")
    val topics: List<Board>
)

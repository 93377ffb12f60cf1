package pdb.app.network

import androidx.annotation.Keep
import pdb.app.network.bean.Cursor
import unnamed.Json

/**
 * The cursor is required, but total and results may both be null.
 */
@Keep
data class ResultData<T>(
    @Json("total") val total: Int?,
    @Json("cursor") val cursor: Cursor,
    @Json("results") val result: T?,
)

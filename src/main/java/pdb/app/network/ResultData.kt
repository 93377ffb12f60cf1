/*
 * A page of list data with an optional total, a Cursor, and an optional payload.
 */
package pdb.app.network

import androidx.annotation.Keep
import pdb.app.network.bean.Cursor
import com.google.gson.annotations.SerializedName

/**
 * The JSON key results fills the property named result.
 */
@Keep
data class ResultData<T>(
    @SerializedName("total") val total: Int?,
    @SerializedName("cursor") val cursor: Cursor,
    @SerializedName("results") val result: T?,
)

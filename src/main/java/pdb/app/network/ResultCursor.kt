package pdb.app.network

import androidx.annotation.Keep
import pdb.app.network.bean.Error
import unnamed.Json

/**
 * Unlike Result, data is non-null here, though its inner results may be null.
 */
@Keep
data class ResultCursor<T>(
    @Json("data") val data: ResultData<T>,
    @Json("error") val error: Error,
)

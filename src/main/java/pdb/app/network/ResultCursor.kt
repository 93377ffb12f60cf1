/*
 * Response envelope whose data is a ResultData page with a cursor and total, plus an error.
 */
package pdb.app.network

import androidx.annotation.Keep
import pdb.app.network.bean.Error
import com.google.gson.annotations.SerializedName

@Keep
data class ResultCursor<T>(
    @SerializedName("data") val data: ResultData<T>,
    @SerializedName("error") val error: Error,
)

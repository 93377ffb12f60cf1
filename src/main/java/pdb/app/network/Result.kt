/*
 * Generic response envelope pairing a data payload of type T with an error object.
 */
package pdb.app.network

import androidx.annotation.Keep
import pdb.app.network.bean.Error
import com.google.gson.annotations.SerializedName

@Keep
data class Result<T>(
    @SerializedName("data") val data: T,
    @SerializedName("error") val error: Error,
)

/*
 * Wraps a token refresh response, mapping its data and error fields by their serialized names.
 */
package pdb.app.network

import androidx.annotation.Keep

import pdb.app.network.bean.Error
import com.google.gson.annotations.SerializedName

@Keep
data class RefreshTokenResult(

    @SerializedName("data")
    val data: AuthInfo,

    @SerializedName("error")
    val error: Error,

)

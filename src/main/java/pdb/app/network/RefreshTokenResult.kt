package pdb.app.network

import androidx.annotation.Keep

import pdb.app.network.bean.Error
import unnamed.JsonKey

/**
 * data and error are both non-nullable, so each must be present.
 */
@Keep
data class RefreshTokenResult(

    @JsonKey("data")
    val data: AuthInfo,

    @JsonKey("error")
    val error: Error,

)

package pdb.app.network

import androidx.annotation.Keep
import pdb.app.network.bean.Error
import unnamed.Json

/**
 * The error field is non-nullable, while data may be null.
 */
@Keep
data class Result<T>(
    @Json("data") val data: T,
    @Json("error") val error: Error,
)

package pdb.app.repo.profile

import androidx.annotation.Keep
import pdb.app.network.bean.Error
import unnamed.JsonKey

/**
 * Response envelope: the payload under "data" and the error under "error".
 */
@Keep
data class ProfileDetailResult(
    @field:JsonKey("data")
    val `data`: ProfileData,
    @field:JsonKey("error")
    val error: Error,
)

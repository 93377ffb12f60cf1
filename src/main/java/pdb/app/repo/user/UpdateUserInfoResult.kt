package pdb.app.repo.user

import androidx.annotation.Keep
import pdb.app.network.bean.Error
import unnamed.Json

/**
 * data is typed Any, so callers must cast it; error defaults to Error().
 */
@Keep
data class UpdateUserInfoResult(
    @Json("data")
    val data: Any,
    @Json("error")
    val error: Error = Error()
)

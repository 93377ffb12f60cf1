package pdb.app.repo.user

import androidx.annotation.Keep
import pdb.app.network.bean.Error
import unnamed.Json

/**
 * The property result is read from the data key; error defaults to Error().
 */
@Keep
data class UserActivityResult(
    @Json("data")
    val result: ActivityResult,
    @Json("error")
    val error: Error = Error()
)

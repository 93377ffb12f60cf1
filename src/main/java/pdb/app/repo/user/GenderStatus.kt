package pdb.app.repo.user

import androidx.annotation.Keep
import pdb.app.network.bean.Image
import unnamed.Json

/**
 * Icon is nullable and may be absent; pronouns is non-null but may be empty.
 */
@Keep
data class GenderStatus(
    @field:Json("gender")
    val gender: String,
    @field:Json("icon")
    val icon: Image?,
    @field:Json("pronouns")
    val pronouns: List<String>
)

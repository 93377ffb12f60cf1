package pdb.app.repo.user

import androidx.annotation.Keep
import unnamed.JsonName

/**
 * The JsonName key stays "pronouns" even if the property is renamed.
 */
@Keep
data class PronounBody(
    @field:JsonName("pronouns")
    val pronouns: List<String>
)

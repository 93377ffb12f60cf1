package pdb.app.repo.user

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * The SerializedName key stays "pronouns" even if the property is renamed.
 */
@Keep
data class PronounBody(
    @field:SerializedName("pronouns")
    val pronouns: List<String>
)

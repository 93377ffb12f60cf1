package pdb.app.repo.user

import androidx.annotation.Keep

/**
 * Unlike the response types, this field carries no SerializedName annotation.
 */
@Keep
data class GenderBody(
    val gender: String
)

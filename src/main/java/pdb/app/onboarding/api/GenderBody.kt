/*
 * Request body that carries a gender string and an irl string.
 */
package pdb.app.onboarding.api

import androidx.annotation.Keep

@Keep
data class GenderBody(
    val gender: String,
    val irl: String,
)

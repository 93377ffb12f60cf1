/*
 * Holds a single gender value, kept whole by @Keep through shrinking.
 */
package pdb.app.repo.irl

import androidx.annotation.Keep

@Keep
data class GenderBody(
    val gender: String
)

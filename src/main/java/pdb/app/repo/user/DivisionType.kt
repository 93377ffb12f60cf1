/*
 * A typed, worded group whose optional division list defaults to null.
 */
package pdb.app.repo.user

import androidx.annotation.Keep

@Keep
data class DivisionType(
    val type: String,
    val typeWording: String,
    val list: List<Division>? = null
)

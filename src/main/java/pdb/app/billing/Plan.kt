/*
 * Holds a plan id and its offer strings, which are empty when none are given.
 */
package pdb.app.billing

import androidx.annotation.Keep

@Keep
data class Plan(
    val id: String,
    val offers: List<String> = listOf()
)

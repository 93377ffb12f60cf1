/*
 * Wraps a list of id strings in a single field named id.
 */
package pdb.app.onboarding.api

import androidx.annotation.Keep

@Keep
data class Ids(
    val id: List<String>,
)

/*
 * Holds a titled list of users with an optional fake flag that defaults to null.
 */
package pdb.app.repo.user

import androidx.annotation.Keep

@Keep
data class NearbySummaryData(
        val users: List<User>,
        val title: String,
        val fake: Boolean? = null
)

/*
 * Pairs a tab's title with its type string; @Keep stops shrinking tools from removing it.
 */
package pdb.app.repo.profile

import androidx.annotation.Keep

@Keep
data class Tab(
    val title: String,
    val type: String,
)

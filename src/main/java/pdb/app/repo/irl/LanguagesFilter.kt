/*
 * Holds a list of language strings to be used as a filter.
 */
package pdb.app.repo.irl

import androidx.annotation.Keep

@Keep
data class LanguagesFilter(
    val languages: List<String>
)

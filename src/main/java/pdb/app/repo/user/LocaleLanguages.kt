/*
 * Holds a required list of language strings, which may be empty.
 */
package pdb.app.repo.user

import androidx.annotation.Keep

@Keep
data class LocaleLanguages(
        val languages: List<String>
)

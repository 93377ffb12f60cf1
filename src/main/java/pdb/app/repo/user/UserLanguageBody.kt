/*
 * Two nullable string lists, one for speaking and one for learning.
 */
package pdb.app.repo.user

import androidx.annotation.Keep

@Keep
data class UserLanguageBody(
    val speaking: List<String>?,
    val learning: List<String>?
)

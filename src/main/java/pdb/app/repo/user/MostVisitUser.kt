/*
 * Pairs a visited user with description and reveal texts plus an optional reveal link.
 */
package pdb.app.repo.user

import androidx.annotation.Keep

@Keep
data class MostVisitUser(
        val user: User,
        val description: String,
        val reveal: String,
        val revealJumpLink: String?
)

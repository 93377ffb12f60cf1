/*
 * Similar-roles result for one user: id, title, a nullable role list and a link.
 */
package pdb.app.repo.user

import androidx.annotation.Keep

@Keep
data class UserSimilarRolesData(
    val cards: List<Role>?,
    val id: String,
    val title: String,
    val user: User,
    val similarRolesLink: String?
)

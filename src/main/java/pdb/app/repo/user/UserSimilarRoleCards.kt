/*
 * Optional role cards plus an optional similar-roles link; both may be null.
 */
package pdb.app.repo.user

import androidx.annotation.Keep

@Keep
data class UserSimilarRoleCards(
    val cards: List<RoleCard>?,
    val similarRolesLink: String?
)

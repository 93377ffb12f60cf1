/*
 * Role card with id, name, emoji, optional i18n map and jumpLink defaulting to null.
 */
package pdb.app.repo.user

import androidx.annotation.Keep

@Keep
data class RoleCard(
    val id: String,
    val name: String,
    val i18n: Map<String, String>?,
    val emoji: String,
    val jumpLink: String? = null
)

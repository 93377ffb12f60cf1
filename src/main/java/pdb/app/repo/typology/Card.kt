/*
 * Immutable card data whose nullable fields allow partial payloads; bubble and paperPlane hold
 * further Card values, so cards can nest.
 */
package pdb.app.repo.typology

import androidx.annotation.Keep
import pdb.app.repo.user.User

@Keep
data class Card(
    val description: String?,
    val targetLink: String?,
    val title: String,
    val type: String,
    val users: List<User>?,
    val onlineUserCount: Int?,
    val onlineUserDescription: String?,
    val chance: Int?,
    val chanceDescription: String?,
    val startMatchingDescription: String?,
    val needSubscribe: Boolean?,
    val bubble: Card?,
    val paperPlane: Card?,
    val verticalMode: Boolean = true
)

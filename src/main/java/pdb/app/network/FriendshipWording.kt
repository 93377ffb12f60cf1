/*
 * Title and description text, held as FriendshipIndicatorConfig's wording field.
 */
package pdb.app.network

import androidx.annotation.Keep

@Keep
data class FriendshipWording(
    val title: String,
    val description: String
)

/*
 * Bundles friendship wording text with the list of FriendshipIndicator entries.
 */
package pdb.app.network

import androidx.annotation.Keep

@Keep
data class FriendshipIndicatorConfig(
    val wording: FriendshipWording,
    val indicators: List<FriendshipIndicator>
)

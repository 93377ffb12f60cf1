/*
 * Holds friend banner results, a visibility flag and an optional last bubble date.
 */
package pdb.app.im.api

import androidx.annotation.Keep

@Keep
data class ChatMakeFriendsData(
    val results: List<FriendBanner>,
    val visibility: Boolean,
    val lastBubbleCreateDate: Long? = null,
)

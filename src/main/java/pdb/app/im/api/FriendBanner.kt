package pdb.app.im.api

import androidx.annotation.Keep

/**
 * Holds display data for a banner; only targetLink and remain may be null.
 */
@Keep
data class FriendBanner(
    val description: String,
    val lottie: String,
    val targetLink: String?,
    val title: String,
    val type: String,
    val color: Int,
    val remain: String?
)

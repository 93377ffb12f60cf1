package unnamed

import pdb.app.im.api.FriendBanner

/** The make-friends banners of the inbox (instant chat, paper plane, bio...). */
data class MakeFriendsState(
    val bannerList: List<FriendBanner> = emptyList(),
)

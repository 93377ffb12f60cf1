package unnamed

import pdb.app.im.api.FriendBanner

/** A new friends banner for the friends tab. */
data class FriendBannerUpdate(val banner: FriendBanner?) : BusEvent

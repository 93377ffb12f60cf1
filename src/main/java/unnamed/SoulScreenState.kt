/*
 * Holds the screen's state in one immutable data class. Only bgVideoUri has no default; the other
 * fields start empty, null, NONE, false, and with the soul video disabled.
 */
package unnamed

import android.net.Uri
import pdb.app.repo.connect.BubbleItem
import pdb.app.repo.connect.FriendTab

data class SoulScreenState(
    val bgVideoUri: Uri,
    val plants: List<BubbleItem> = listOf(),
    val showWonderChat: FriendTab? = null,
    val showPaperPlane: FriendTab? = null,
    val storyCover: FriendTab? = null,
    val groupChat: FriendTab? = null,
    val initState: LoadState = LoadState.NONE,
    val communityTabs: List<Any> = listOf(),
    val isRefreshing: Boolean = false,
    val isSoulVideoDisabled: Boolean = true,
)

/*
 * Groups bubble cards, friend tabs and a story friend tab, each nullable and null by default, with
 * a required list of community tab names.
 */
package pdb.app.repo.connect

import androidx.annotation.Keep

@Keep
data class ConnectSoulData(
    val bubbles: List<BubbleItem>? = null,
    val friendTabs: List<FriendTab>? = null,
    val storyFriendTab: FriendTab? = null,
    val communityTabs: List<String>
)

/*
 * Copies five named badges from a badge tree, by position, into a copy of the tab's current unread
 * value.
 */
package pdb.app.inbox.chats

import androidx.lifecycle.MutableLiveData
import unnamed.BadgeTree
import unnamed.TabUnread

internal class TabStateObserver(
    private val tab: HomeChatsV2Tab,
) : (BadgeTree) -> Unit {
    override fun invoke(badges: BadgeTree) {
        val data: MutableLiveData<TabUnread?> = HomeChatsV2Tab.scrollStateDataOf(tab)
        // A null current value stays null, so badges are not applied until an initial value
        // exists.
        data.value =data.value?.copy(
            badges.getBadge("received"),
            badges.getBadge("sent"),
            badges.getBadge("visitor"),
            badges.getBadge("Chats"),
            badges.getBadge("subconscious")
        )
    }

}

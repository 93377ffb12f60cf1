/*
 * Builds the Compose content for the chats destination of a nav host. It observes whether the
 * chats view model has finished loading, then renders the tab's chats screen with callbacks for
 * switching tabs and reloading chats. Tapping the menu on the empty list opens a popup menu with
 * three entries: group chat recommendations, the current user's follow list, and the chat history
 * screen. One click handler sends each entry to its target by view id.
 */
package pdb.app.inbox.chats

import android.content.Intent
import android.view.Gravity
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import pdb.app.base.R as BaseR
import pdb.app.base.router.Router
import app.base.ui.popup.MenuPopup
import pdb.app.chat.instant.InstantChatHistoryActivity
import pdb.app.common.UserContext
import pdb.app.inbox.R
import pdb.app.wording.R as WordingR
import unnamed.Analytics2
import unnamed.DpConverter

internal class ChatsNavHostContent(
    private val tab: HomeChatsV2Tab,
    private val navController: NavHostController
) {
    @Composable
    fun invoke(receiver: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // Observing loadedState as Compose state makes the screen recompose when loading finishes.
        // The value is null until the LiveData delivers its first value.
        val initialized by HomeChatsV2Tab.chatsViewModelOf(tab)
            .loadedState()
            .observeAsState()
        // A null initialized value is treated as false, so the screen starts out in its not-loaded
        // state until loading is reported.
        HomeChatsV2Tab.renderChatsScreenStatic(
            tab,
            onTabSelected = NavigateOnTabSelected(navController),
            initialized = initialized ?: false,
            onReloadChats = ReloadChatsAction(tab),
            onEmptyListMenuClick = { showChatTabMenu(tab) }
        )
    }

    private fun showChatTabMenu(tab: HomeChatsV2Tab) {
        val ctx = tab.requireContext()
        val popup = MenuPopup(ctx)
        // The second and third items carry a divider height of 1 dp converted to pixels. The first
        // item sets no divider height.
        val items = listOf(
            MenuPopup.MenuItem(
                id = R.id.chat_tab_menu_group_chat,
                text = tab.getString(WordingR.string.chat_tab_menu_group_chat),
                icon = BaseR.drawable.ic_menu_group_chat
            ),
            MenuPopup.MenuItem(
                id = R.id.chat_tab_menu_following,
                text = tab.getString(WordingR.string.contacts),
                icon = BaseR.drawable.ic_contacts,
                dividerHeight = DpConverter.toPx(1)
            ),
            MenuPopup.MenuItem(
                id = R.id.chat_tab_menu_wonder_history,
                text = tab.getString(WordingR.string.wonder_chat_history_title),
                icon = BaseR.drawable.ic_new_history,
                dividerHeight = DpConverter.toPx(1)
            )
        )
        // Clicks are dispatched on the id of the clicked view, which must match the MenuItem ids
        // above. An id that matches none of the branches does nothing.
        val menuPopup = popup.showMenuList(items, gravity = Gravity.END) { view ->
            when (view.id) {
                R.id.chat_tab_menu_group_chat -> Router.toRecommendGroups()
                R.id.chat_tab_menu_following -> {
                    // The follow list opens for the current user, passing the id, username and
                    // cover URL taken from UserContext.
                    val userContext = UserContext.Companion
                    Router.toUserFollowList(
                        userContext.getCurrentUserId(),
                        userContext.getCurrentUsername(),
                        userContext.getCoverUrl()
                    )
                }
                R.id.chat_tab_menu_wonder_history -> {
                    Analytics2.logEvent("wonderChatHistoryClick")
                    // Opens the chat history activity with an explicit intent built from the
                    // fragment's context. requireContext throws if the fragment is not attached.
                    tab.startActivity(Intent(tab.requireContext(), InstantChatHistoryActivity::class.java))
                }
            }
        }
        // Shown in the top right corner of the fragment's view
        val anchor = tab.requireView()
        // The popup is anchored to the fragment's root view, offset 16 dp to the left and 44 dp
        // down, and ViewToPointMapper is passed as the position provider.
        menuPopup.showAnchoredWithProvider(anchor, -DpConverter.toPx(16), DpConverter.toPx(44), positionProvider = ViewToPointMapper)
    }
}

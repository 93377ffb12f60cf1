/*
 * Registers two destinations on a NavGraphBuilder: "chats" renders the tab's chats content, and
 * "likes" slides in a HomeFriendsTab fed by the tab's view models and LiveData. Each LiveData is
 * read through observeAsState inside the composable, so the screen recomposes when those values
 * change. Null chat states fall back to empty ChatsUiState lists, and the notification flag is
 * false unless its value is exactly true.
 */
package pdb.app.inbox.chats

import androidx.compose.runtime.livedata.observeAsState
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import pdb.app.inbox.friends.HomeFriendsTab
import unnamed.ChatsUiState

internal class NavHostBuilder(
    private val tab: HomeChatsV2Tab,
    private val navController: NavHostController,
) : Function1<NavGraphBuilder, Unit> {
    override fun invoke(navGraphBuilder: NavGraphBuilder) {
        // Route strings must match those used in navigate calls, such as "likes" in
        // NavigateToLikesAction.
        navGraphBuilder.composable(
            route = "chats",
            content = {
                ChatsNavHostContent(tab, navController).invoke(this, it)
            }
        )

        // NavigateUpAction below pops back through the same controller that opened this route, and
        // the other callbacks each hold the tab.
        navGraphBuilder.composable(
            route = "likes",
            enterTransition = SlideInEnterTransition,
            exitTransition = SlideOutExitTransition,
            content = {
                HomeFriendsTab(
                    HomeChatsV2Tab.socialViewModelOf(tab),
                    HomeChatsV2Tab.inboxViewModelOf(tab),
                    true,
                    tab.scrollState.observeAsState().value,
                    HomeChatsV2Tab.friendsViewModelOf(tab).visitorState().observeAsState().value,
                    HomeChatsV2Tab.friendsViewModelOf(tab).amountOfLikes(),
                    ObserveChatsLauncher(tab),
                    HomeChatsV2Tab.mergedChatsStateOf(tab).observeAsState().value ?: ChatsUiState(emptyList()),
                    HomeChatsV2Tab.socialChatsStateOf(tab).observeAsState().value ?: ChatsUiState(emptyList()),
                    AlwaysTrueProvider,
                    ObserveRequestsLauncher(tab),
                    SuperChannelClickHandler(tab),
                    ChannelModActionHandler(tab),
                    ParentFragmentManagerProvider(tab),
                    ReloadFriendsAction(tab),
                    ChannelSelectionHandler(this, tab),
                    NavigateUpAction(navController),
                    HomeChatsV2Tab.notificationsEnabledOf(tab).observeAsState().value == true,
                    ReloadChatsAction(tab)
                )
            }
        )
    }
}

package pdb.app.inbox.chats

import androidx.navigation.NavHostController

/**
 * Sub-tab taps on the chats screen: the chats list is tab 0, the likes route (received and sent
 * requests) tab 1.
 */
internal class NavigateOnTabSelected(
    private val navController: NavHostController,
) : (Int) -> Unit {
    override fun invoke(index: Int) {
        if (index == 1) {
            navController.navigate("likes")
        }
    }
}

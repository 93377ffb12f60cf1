/*
 * No-argument callback that pops the given controller back one destination.
 */
package pdb.app.inbox.chats

import androidx.navigation.NavHostController

internal class NavigateUpAction(
    private val navController: NavHostController,
) : Function0<Unit> {

    override fun invoke() {
        navController.navigateUp()
    }
}

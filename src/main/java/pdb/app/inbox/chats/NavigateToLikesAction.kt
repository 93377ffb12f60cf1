/*
 * Suspending callback that navigates the given controller to the "likes" route; the scope argument
 * plays no part.
 */
package pdb.app.inbox.chats

import androidx.navigation.NavHostController
import kotlinx.coroutines.CoroutineScope

internal class NavigateToLikesAction(
    private val navController: NavHostController,
) : suspend (CoroutineScope) -> Unit {

    override suspend operator fun invoke(scope: CoroutineScope) {
        navController.navigate("likes")
    }
}

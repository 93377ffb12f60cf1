/*
 * Navigates the controller to the tag of the state's current item, with options built from the
 * same state by MainNavigateOptionsAction.
 */
package pdb.app.user.subconscious

import androidx.navigation.NavHostController
import unnamed.SubconsciousState

internal class NavigateEffect(
    private val navController: NavHostController,
    private val state: SubconsciousState,
) {

    suspend operator fun invoke() {
        val tag = state.item().tag
        val options = MainNavigateOptionsAction(state = state)
        navController.navigate(tag, options)
    }
}

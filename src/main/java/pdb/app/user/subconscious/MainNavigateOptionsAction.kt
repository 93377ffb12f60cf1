/*
 * Sets navigation options so a destination already on top is reused and the back stack is popped
 * to the state's return route.
 */
package pdb.app.user.subconscious

import androidx.navigation.NavOptionsBuilder
import unnamed.SubconsciousUiState

class MainNavigateOptionsAction(
    private val state: SubconsciousUiState,
) : (NavOptionsBuilder) -> Unit {
    override fun invoke(builder: NavOptionsBuilder) {
        builder.launchSingleTop = true
        builder.popUpTo(state.returnRoute.tag)
    }
}

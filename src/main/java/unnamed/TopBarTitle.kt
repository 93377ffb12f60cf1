/*
 * Draws the centered top bar title based on the current destination's route. The "transactions"
 * route shows the transactions string, and any other route, or no destination at all, shows the
 * coins string. This literal must match the route that TransactionsNavClick navigates to, or the
 * title falls back to coins.
 */
package unnamed

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import pdb.app.wording.R.string

class TopBarTitle(private val entryState: State<List<NavBackStackEntry>>, private val navController: NavHostController) {

    @Composable
    fun BoxScope.Content() {
        // Reading the back stack state recomposes the title whenever the stack changes
        val title = entryState.value.let {
            val activeRoute = navController.currentDestination?.route
            when (activeRoute) {
                "transactions" -> stringResource(string.transactions)
                else -> stringResource(string.coins)
            }
        }
        AppBarComponents.TopBarTitle(
            modifier = Modifier.align(Alignment.Center),
            title = title
        )
    }
}

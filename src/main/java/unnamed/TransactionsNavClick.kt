/*
 * Click handler that navigates the given controller to the "transactions" route.
 */
package unnamed

import androidx.navigation.NavHostController

internal class TransactionsNavClick(private val navController: NavHostController) : () -> Unit {

    override fun invoke() {
        navController.navigate("transactions")
    }
}

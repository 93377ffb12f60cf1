/*
 * Draws the top bar's back icon at the start edge of the box with a 44 dp minimum touch area. A
 * tap pops the navigation back stack. Only when popBackStack reports that nothing was popped does
 * it call onRequestFinish to close the screen.
 */
package unnamed

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.requiredSizeIn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController

class TopBarBackButton(private val navController: NavHostController, private val onRequestFinish: () -> Unit) {

    @Composable
    fun BoxScope.Content() {
        AppBarComponents.BackIcon(
            modifier =
                Modifier
                    .align(Alignment.CenterStart)
                    .requiredSizeIn(
                        minWidth = 44.dp,
                        minHeight = 44.dp
                    )
                    .clickable {
                        // Nothing left to pop: close the screen instead
                        if (!navController.popBackStack()) {
                            onRequestFinish()
                        }
                    }
        )
    }
}

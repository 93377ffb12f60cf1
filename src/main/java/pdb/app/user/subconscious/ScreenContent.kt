/*
 * Composable wrapper that renders the activity's SubconsciousScreen each time it is invoked.
 */
package pdb.app.user.subconscious

import androidx.compose.runtime.Composable

internal class ScreenContent(private val activity: SubconsciousActivity) {

    @Composable
    operator fun invoke() {
        activity.SubconsciousScreen()
    }
}

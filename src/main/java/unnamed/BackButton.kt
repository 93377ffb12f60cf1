/*
 * Offers two back-icon overloads for an app bar box. One is placed at the center-start, has a
 * minimum touch area and calls the given callback; the other takes its placement from the caller's
 * modifier.
 */
package unnamed

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.requiredSizeIn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun BoxScope.BackButton(onBackClick: () -> Unit) {
    AppBarComponents.BackIcon(
        modifier = Modifier
            .align(Alignment.CenterStart)
            .requiredSizeIn(
                minWidth = 44.dp,
                minHeight = 44.dp,
            )
            .clickable {
                onBackClick()
            }
    )
}

/** The back icon with the caller's own [modifier] (its click and placement). */
@Composable
fun BoxScope.BackButton(modifier: Modifier) {
    AppBarComponents.BackIcon(modifier = modifier)
}

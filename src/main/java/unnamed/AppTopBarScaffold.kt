/*
 * Stacks three boxes over one bar. The start and end slots are vertically centred over the full
 * height. The title slot spans the bar inset by 56dp on each side, and where slots overlap, a
 * later one draws above an earlier one.
 */
package unnamed

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * A screen's top bar below the status bar, 48dp high: [navigationIcon] at the start, [title] in
 * the middle, [actions] at the end.
 */
@Composable
fun AppTopBarScaffold(
    modifier: Modifier = Modifier,
    title: @Composable BoxScope.() -> Unit,
    navigationIcon: @Composable () -> Unit = {},
    actions: @Composable BoxScope.() -> Unit = {},
) {
    // statusBarsPadding comes before height, so the 48dp is added below the status bar inset
    // rather than including it.
    Box(modifier = modifier.fillMaxWidth().statusBarsPadding().height(48.dp)) {
        Box(modifier = Modifier.align(Alignment.CenterStart).fillMaxHeight().padding(start = 4.dp), contentAlignment = Alignment.Center) {
            navigationIcon()
        }
        // The 56dp insets keep the title clear of the icon and the actions. Within them, the
        // title's own BoxScope alignment places it, starting at top-start.
        Box(modifier = Modifier.fillMaxSize().padding(horizontal = 56.dp)) {
            title()
        }
        Box(modifier = Modifier.align(Alignment.CenterEnd).fillMaxHeight().padding(end = 8.dp), contentAlignment = Alignment.Center) {
            actions()
        }
    }
}

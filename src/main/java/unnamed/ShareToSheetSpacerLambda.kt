/*
 * Lazy-list item composable that emits a 4 dp wide Spacer, shared as
 * ShareToSheetLambdas.spacerLambda to add horizontal room between items.
 */
package unnamed

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal val ShareToSheetSpacerLambda: @Composable LazyItemScope.() -> Unit = {
    Spacer(Modifier.width(4.dp))
}

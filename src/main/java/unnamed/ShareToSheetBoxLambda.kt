/*
 * Composable that shows a white CpLoadingView inside a Box aligned top-start and pushed down 16
 * dp; callers reach it as ShareToSheetLambdas.boxLambda.
 */
package unnamed

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal val ShareToSheetBoxLambda: @Composable () -> Unit = {
    Box(
        modifier = Modifier.padding(top = 16.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        CpLoadingView(color = Color.White)
    }
}

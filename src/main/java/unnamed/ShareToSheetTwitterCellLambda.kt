/*
 * Share-sheet cell that draws the Twitter drawable with Coil's AsyncImage; callers reach it
 * through ShareToSheetLambdas.twitterCellLambda.
 */
package unnamed

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import pdb.app.base.R

/**
 * Needs a ColumnScope receiver for align(CenterHorizontally); with no tint or background, the
 * drawable's own colours show, stretched by FillBounds to 48 by 48 dp.
 */
internal val ShareToSheetTwitterCellLambda: @Composable ColumnScope.() -> Unit = {
    AsyncImage(
        model = R.drawable.ic_twitter,
        contentDescription = "",
        modifier = Modifier
            .size(48.dp)
            .align(Alignment.CenterHorizontally),
        contentScale = ContentScale.FillBounds,
    )
}

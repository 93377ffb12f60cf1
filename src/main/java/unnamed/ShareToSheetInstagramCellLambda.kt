/*
 * Share-sheet cell that draws the Instagram drawable with Coil's AsyncImage; callers reach it
 * through ShareToSheetLambdas.instagramCellLambda.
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
 * Needs a ColumnScope receiver because align(CenterHorizontally) exists only there; FillBounds
 * stretches the drawable to the full 48 by 48 dp box.
 */
internal val ShareToSheetInstagramCellLambda: @Composable ColumnScope.() -> Unit = {
    AsyncImage(
        model = R.drawable.ic_instagram,
        contentDescription = "",
        modifier = Modifier
            .size(48.dp)
            .align(Alignment.CenterHorizontally),
        contentScale = ContentScale.FillBounds,
    )
}

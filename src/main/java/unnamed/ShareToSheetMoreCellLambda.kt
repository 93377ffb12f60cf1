/*
 * Share-sheet cell that draws the "more" icon with Coil's AsyncImage on a tinted circular badge;
 * callers reach it through ShareToSheetLambdas.moreCellLambda.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import pdb.app.base.R

/**
 * Clip comes before background here, the reverse of the link cell, yet both draw a 48 dp bg_03
 * circle; padding after them insets the gray_04-tinted icon to 48 - 2×12 = 24 dp.
 */
internal val ShareToSheetMoreCellLambda: @Composable ColumnScope.() -> Unit = {
    AsyncImage(
        model = R.drawable.ic_more,
        contentDescription = "",
        modifier = Modifier
            .size(48.dp)
            .clip(CircleShape)
            .background(colorResource(R.color.bg_03), CircleShape)
            .padding(12.dp)
            .align(Alignment.CenterHorizontally),
        contentScale = ContentScale.FillBounds,
        colorFilter = ColorFilter.tint(colorResource(R.color.gray_04)),
    )
}

/*
 * Share-sheet cell that draws the link icon through Coil's AsyncImage inside a tinted circular
 * badge; callers reach it through ShareToSheetLambdas.linkCellLambda.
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
 * Modifier order sets the look: background comes before padding, so the bg_03 circle fills the
 * full 48 dp, while the 12 dp inset leaves the icon 48 - 2×12 = 24 dp; the gray_04 tint recolours
 * the drawable only.
 */
internal val ShareToSheetLinkCellLambda: @Composable ColumnScope.() -> Unit = {
    AsyncImage(
        model = R.drawable.ic_link_new,
        contentDescription = "",
        modifier = Modifier
            .size(48.dp)
            .background(colorResource(R.color.bg_03), CircleShape)
            .clip(CircleShape)
            .padding(12.dp)
            .align(Alignment.CenterHorizontally),
        contentScale = ContentScale.FillBounds,
        colorFilter = ColorFilter.tint(colorResource(R.color.gray_04)),
    )
}

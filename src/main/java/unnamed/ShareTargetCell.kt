/*
 * Draws one share target as a column 64 dp wide: the avatar, loaded by Coil into a 48 dp circle,
 * and under it the name on one centred line, 6 dp apart.
 */
package unnamed

import coil.compose.AsyncImage
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import pdb.app.base.R

/**
 * A chat the share sheet can send to: its round avatar with the name below.
 */
@Composable
fun ShareTargetCell(modifier: Modifier, name: String, avatar: Any) {
    // The fixed width gives every cell the same footprint, so a long name is cut with an ellipsis
    // rather than widening the cell.
    Column(
        modifier = modifier.width(64.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // Crop fills the whole circle with the image and cuts off what does not fit.
        AsyncImage(
            model = avatar,
            contentDescription = "",
            modifier = Modifier.size(48.dp).clip(CircleShape),
            contentScale = ContentScale.Crop,
        )
        Text(
            text = name,
            color = colorResource(R.color.gray_02),
            fontSize = 11.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            textAlign = TextAlign.Center,
        )
    }
}

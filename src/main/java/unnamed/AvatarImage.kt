/*
 * Shows a round, cropped avatar loaded from a URL through Coil's AsyncImage.
 */
package unnamed

import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import coil.compose.AsyncImage

/**
 * A round avatar loaded from url.
 */
@Composable
fun AvatarImage(url: String, modifier: Modifier = Modifier) {
    // The explicit coil import makes this call Coil directly, not this package's AsyncImage
    // wrapper. Crop fills the bounds before the circle clip.
    AsyncImage(
        model = url,
        contentDescription = "avatar",
        contentScale = ContentScale.Crop,
        modifier = modifier.clip(CircleShape)
    )
}

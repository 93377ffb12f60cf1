/*
 * Draws a voice-message bubble whose play or pause icon follows PlayerManager's state for the
 * clip's URI. The local playing flag is read from PlayerManager when the row is first composed,
 * and again after each tap.
 */
package unnamed

import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import pdb.app.base.R

/**
 * A voice message: a play/pause button and the length in seconds. A tap plays or pauses
 * [assetUrl] through [PlayerManager]; a long press goes to [onLongPress].
 */
@Composable
fun AudioMessage(
    messageId: String,
    isMine: Boolean,
    assetUrl: Uri?,
    duration: Float,
    onLongPress: () -> Unit,
) {
    // Own messages use the light colour for both icon and text; other people's use the grey one.
    val color = if (isMine) colorResource(R.color.solid_white_98) else colorResource(R.color.gray_02)
    // Keyed on messageId, so a row reused for another message recomputes the flag. A null URI
    // starts as not playing.
    var playing by remember(messageId) { mutableStateOf(assetUrl != null && PlayerManager.isPlaying(assetUrl)) }
    // The pointerInput key is also messageId, so gesture detection restarts when the row shows a
    // different message.
    Row(
        modifier = Modifier
            .pointerInput(messageId) {
                // With a null URI a tap does nothing and the icon stays on play.
                detectTapGestures(
                    onTap = {
                        assetUrl ?: return@detectTapGestures
                        PlayerManager.togglePlay(assetUrl)
                        playing = PlayerManager.isPlaying(assetUrl) || !PlayerManager.isPaused(assetUrl)
                    },
                    onLongPress = { onLongPress() },
                )
            }
            .padding(horizontal = 12.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon is picked from the playing flag alone, so it changes only when that flag is set
        // on a tap or on recomposition with a new messageId.
        Image(
            painter = painterResource(if (playing) R.drawable.ic_pause else R.drawable.ic_play),
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            colorFilter = ColorFilter.tint(color),
        )
        // Shows whole seconds, truncated: a 12.7 s clip reads 12".
        Text(text = "${duration.toInt()}\"", color = color, fontSize = 14.sp)
    }
}

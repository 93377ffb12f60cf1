/*
 * Renders a music chat bubble with a cover image, a title and description, and an embedded
 * PlayStateView that starts, pauses or resumes the preview through PlayerManager. The isLTR flag
 * picks every color: background, text and play icon. The native view is remembered and keyed by
 * id, so each message keeps its own view instance across recompositions. A tap only acts when
 * previewURL is non-null.
 */
package unnamed

import coil.compose.AsyncImage

import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import pdb.app.base.R
import pdb.app.base.wigets.PlayStateView

@Composable
fun MusicMessage(id: String,
    coverModel: Any,
    previewURL: String?,
    title: String?,
    desc: String?,
    isLTR: Boolean) {
    // A single text color serves both labels and the cover placeholder, so they stay consistent.
    val textColor = if (isLTR) colorResource(R.color.gray_02) else colorResource(
        R.color.white
    )
    Row(modifier = Modifier
        .background(
            colorResource(if (isLTR) R.color.bg_02 else R.color.bubble),
            RoundedCornerShape(18.dp)
        ),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top) {

        // Only the left corners are rounded, at 18dp, so the cover follows the bubble's left edge;
        // the placeholder shows textColor at 5% alpha until the image loads.
        AsyncImage(model = coverModel, contentDescription = "", modifier = Modifier
            .size(72.dp)
            .clip(
                RoundedCornerShape( topStart = 18.dp, topEnd = 0.dp, bottomEnd = 0.dp, bottomStart = 18.dp)
            ),
            placeholder =  ColorPainter(textColor.copy(alpha = 0.05f)),
            contentScale = ContentScale.Crop
        )

        // With weight(1f) the text takes whatever width the 72dp cover and 62dp play area leave,
        // so long text ellipsizes instead of pushing the button out.
        Column(modifier = Modifier
            .weight(1f)
            .align(Alignment.CenterVertically)
            .padding(horizontal = 8.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // A null title or description becomes empty text but still occupies its line.
            Text(text = title ?: "",
                color = textColor,
                fontSize = 16.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            Text(text = desc ?: "",
                color = textColor.copy(alpha = 0.6f),
                fontSize = 16.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }

        val context = LocalContext.current
        // Keying remember on id creates a fresh PlayStateView when this slot shows a different
        // message, so an old source is never carried over.
        val view = remember(id) {
            PlayStateView(context)
        }


        // AndroidView calls its factory only once per key, so without key(id) it would keep
        // showing the first view after id changes.
        key(id) { AndroidView(
            factory = { view }, modifier = Modifier
                .padding(end = 14.dp)
                .align(Alignment.CenterVertically)
                .size(48.dp)
                .clickAction {
                    // Toggle playback of the preview: pause if playing, resume if paused, otherwise start it
                    previewURL?.let {
                        // The source is set on every tap so the view tracks this URL, whatever the
                        // current player state is.
                        view.setSource(it)
                        if (PlayerManager.getInstance().isPlaying(it)) {
                            PlayerManager.getInstance().pause(it)
                        } else if (PlayerManager.getInstance().isPaused(it)) {
                            PlayerManager.getInstance().resume(it)
                        } else {
                            PlayerManager.getInstance().play(Uri.parse(it))
                        }
                    }
                }
                .padding(10.dp)
        ) }

        // This call runs on each recomposition rather than in the factory, so the icon color
        // follows later isLTR changes.
        view.setColor(colorResource(if (isLTR) R.color.pbdgreen_04 else R.color.white).toArgb())
    }

}

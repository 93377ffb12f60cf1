/*
 * Renders a chat bubble for a shared link. The bubble's background and text colours depend on
 * isLTR, and it shows an optional cropped cover image, an optional title and description block
 * with a thin side bar, and the message body in a wrapped Android text view. The side bar gets its
 * height from the text column: the column writes its measured size into shared state during
 * layout, and the bar reads that state on the next recomposition. The text view is kept per
 * message id, so a new id builds a fresh view.
 */
package unnamed

import coil.compose.AsyncImage

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import pdb.app.base.R
import pdb.app.base.wigets.PBDTextView
import coil.compose.AsyncImage
import unnamed.DensityHelper

@Composable
fun LinkMessage(
    id: String,
    coverModel: Any?,
    title: String?,
    desc: String?,
    contentText: String?,
    isLTR: Boolean
) {
    // isLTR picks every colour in this bubble: bg_02 background with gray_01 text when true,
    // bubble background with white text otherwise.
    val color = colorResource(id = if (isLTR) R.color.bg_02 else R.color.bubble)
    Column(
        modifier = Modifier
            .background(color = color, shape = RoundedCornerShape(18.dp)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // A null model leaves out the whole image row. The 500:324 ratio makes a 300dp-wide bubble
        // about 194dp tall. Only the top corners are rounded so the image sits flush against the
        // content below it.
        if (coverModel != null) {
            AsyncImage(
                model = coverModel,
                contentDescription = "",
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(ratio = 500f / 324f)
                    .clip(
                        RoundedCornerShape(
                            topStart = 18.dp,
                            topEnd = 18.dp,
                            bottomEnd = 0.dp,
                            bottomStart = 0.dp
                        )
                    ),
                placeholder = ColorPainter(color = colorResource(id = R.color.gray_06)),
                error = ColorPainter(color = colorResource(id = R.color.gray_06)),
                contentScale = ContentScale.Crop
            )
        }
        val textColor = if (isLTR) {
            colorResource(id = R.color.gray_01)
        } else {
            colorResource(id = R.color.white)
        }
        // The block is drawn only when at least one of title or desc has text.
        if (!title.isNullOrEmpty() || !desc.isNullOrEmpty()) {
            Row(
                modifier = Modifier
                    .padding(top = 8.dp)
                    .padding(horizontal = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // The value starts at 0, so the bar has no height on the first frame. It stays
                // that way until onSizeChanged reports the column's size, and that write triggers
                // a recomposition with the real height.
                val height = remember {
                    mutableIntStateOf(0)
                }
                // Accent bar sized to the measured height of the text column
                Spacer(
                    modifier = Modifier
                        .width(2.dp)
                        .height(DensityHelper.pxToDp(height.intValue))
                        .background(textColor, CircleShape)
                )

                Column(
                    modifier = Modifier
                        .onSizeChanged {
                            // it.height is in pixels, which is why the Spacer passes it through
                            // DensityHelper.pxToDp instead of using it directly.
                            height.intValue = it.height
                        },
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    if (title != null) {
                        Text(
                            text = title,
                            fontSize = 12.sp,
                            color = textColor,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 2
                        )
                    }
                    if (desc != null) {
                        Text(
                            text = desc,
                            fontSize = 12.sp,
                            color = textColor.copy(alpha = 0.6f),
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 2
                        )
                    }
                }
            }
        }

        val context = LocalContext.current
        // remember(id) keeps one view per message id and builds a new view when the id changes.
        // ignoreSameText, autoLink and the 16 text size are set once here at creation.
        val tv = remember(id) {
            PBDTextView(context).apply {
                ignoreSameText = true
                autoLink = true
                setTextSize(16F)
            }
        }
        // AndroidView runs its factory only once per instance. key(id) discards the old instance
        // when id changes, so the factory hands the freshly remembered view to the layout.
        key(id) {
            AndroidView(
                factory = { tv },
                modifier = Modifier
                    .padding(horizontal = 12.dp)
                    .padding(vertical = 8.dp)
            )
        }
        // These setters run on every recomposition rather than in the factory, so the view follows
        // changes to isLTR and contentText even when the view is reused.
        tv.linkColor = textColor.toArgb()
        tv.setTextColor(textColor.toArgb())

        tv.setText(contentText)
    }
}

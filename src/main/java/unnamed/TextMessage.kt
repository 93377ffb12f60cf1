/*
 * Shows a message's text and, when i18n is non-null, a faint divider with that string below it in
 * a lighter tint. The column writes its measured pixel width into remembered state, and the
 * divider width is converted from that value through DensityHelper.pxToDp. On the first
 * composition the width is still 0. onSizeChanged then updates the state, which recomposes the
 * column with the real width.
 */
package unnamed

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import unnamed.DensityHelper

@Composable
fun TextMessage(text: String, i18n: String?, textSize: TextUnit, color: Color) {
    // Pixel width of the whole column. It stays 0 until the first layout pass reports a size.
    var textWidth by remember { mutableIntStateOf(0) }

    Column(
        modifier = Modifier.onSizeChanged { (width) ->
            textWidth = width
        }
    ) {
        Text(
            text = text,
            modifier = Modifier.padding(vertical = 8.dp, horizontal = 12.dp),
            color = color,
            fontSize = textSize
        )

        if (i18n != null) {
            // Width is applied before padding, so the visible line spans the column width minus
            // 12.dp on each side.
            HorizontalDivider(
                modifier = Modifier.width(DensityHelper.pxToDp(textWidth))
                    .padding(vertical = 0.dp, horizontal = 12.dp),
                color = color.copy(alpha = 0.1f),
                thickness = 1.dp
            )
            // Alpha 0.4 dims the second string, while the divider uses 0.1 to stay fainter still.
            Text(
                text = i18n,
                modifier = Modifier.padding(vertical = 8.dp, horizontal = 12.dp),
                color = color.copy(alpha = 0.4f),
                fontSize = textSize
            )
        }
    }
}

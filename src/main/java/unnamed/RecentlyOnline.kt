/*
 * Compose pill badge that shows a small green dot beside a short label, by default the shared
 * "recently" string.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import pdb.app.base.R
import pdb.app.wording.R.string

@Composable
fun RecentlyLabel(
    modifier: Modifier = Modifier,
    text: String = stringResource(string.common_recently)
) {
    // Two circle-shaped backgrounds are stacked: a 60% black base with a 15% bright-green tint
    // over it; on a wider-than-tall row, the circle shape gives fully rounded ends, and the
    // padding applies inside both layers.
    Row(
        modifier = modifier
            .background(Color.Black.copy(.6f), shape = CircleShape)
            .background(colorResource(R.color.viva_bright_green).copy(.15f), shape = CircleShape)
            .padding(horizontal = 6.dp, vertical = 2.5.dp),
        horizontalArrangement = Arrangement.spacedBy(2.5.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // The row aligns children to the top, so the 6 dp dot overrides that and sits vertically
        // centered against the text.
        Spacer(Modifier.size(6.dp)
            .background(colorResource(R.color.solid_viva_grassgreen), shape = CircleShape)
            .align(Alignment.CenterVertically)
        )
        // The 8 sp text with an 11.2 sp line height uses the same grass-green color as the dot.
        Text(
            text = text,
            style = TextStyle(
                fontSize = 8.sp,
                lineHeight = 11.2.sp,
                fontWeight = FontWeight(600),
                color = colorResource(R.color.solid_viva_grassgreen),
                letterSpacing = 0.24.sp,
            )
        )
    }
}

/*
 * Draws a group invite card: a rounded background with a cropped cover image across the top, then
 * a title and an optional subtitle and tip stacked 8 dp apart. isLTR picks the colour scheme,
 * bg_02 with gray_01 text when true, or bubble with white text otherwise.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import pdb.app.base.R

@Composable
fun GroupInvite(coverModel: Any, title: String, subtitle: String?, bottomTip: String?, isLTR: Boolean) {
    val bgColor = colorResource(if (isLTR) R.color.bg_02 else R.color.bubble)
    val textColor = if (isLTR) colorResource(id = R.color.gray_01) else colorResource(id = R.color.white)
    Column(Modifier
            .fillMaxWidth()
            .background(color = bgColor, shape = RoundedCornerShape(18.dp))
            .padding(bottom = 12.dp), verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start
    ) {
        // The 2.59 ratio sets the cover height from the card width, so a 259 dp wide card gives a
        // 100 dp tall image. Only the top corners are clipped, to match the 18 dp card corners,
        // and gray_06 fills the space while the image loads.
        RemoteImage(model = coverModel, contentDescription = "", Modifier
            .fillMaxWidth()
            .aspectRatio(2.59f)
            .clip(shape = RoundedCornerShape(topStart = 18.dp, topEnd = 18.dp)), placeholder = ColorPainter(colorResource(id = R.color.gray_06)), contentScale = ContentScale.Crop
        )
        Text(title, Modifier.padding(horizontal = 12.dp), color = textColor, fontSize = 16.sp)
        if (subtitle != null) Text(subtitle, Modifier.padding(horizontal = 12.dp), color = textColor, fontSize = 12.sp)
        // The tip reuses the text colour at 60% alpha.
        if (bottomTip != null) Text(bottomTip, Modifier.padding(horizontal = 12.dp), color = textColor.copy(alpha = 0.6f), fontSize = 10.sp)
    }
}

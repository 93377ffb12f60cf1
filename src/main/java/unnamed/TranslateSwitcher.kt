/*
 * Draws a translate icon tinted with the link color in one row. When showCoin is true, a small
 * coin image and a coin count text follow it. Every child is centered vertically.
 */
package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import pdb.app.base.R

@Composable
fun TranslateSwitcher(modifier: Modifier, showCoin: Boolean,coinProvider:()->String) {
    // The row's Top alignment is overridden for each child by its own
    // align(Alignment.CenterVertically).
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Image(
            painter = painterResource(R.drawable.ic_translate_switcher),
            modifier = Modifier.align(Alignment.CenterVertically),
            contentDescription = "",
            colorFilter = ColorFilter.tint(colorResource(R.color.sematic_link))
        )

        if (showCoin) {
            // Coil loads the coin image from a remote address, so it shows only once the download
            // completes.
            AsyncImage(
                modifier = Modifier
                    .padding(start = 4.dp)
                    .size(14.dp)
                    .align(Alignment.CenterVertically),
                model = "https://static.cdn.example/app_static/purchase_product_coin.png",
                contentDescription = "",
            )
            // Size, weight and the fixed amber color are set here directly, not taken from a
            // theme.
            Text(
                text = coinProvider(),
                modifier = Modifier.align(Alignment.CenterVertically),
                style = TextStyle(
                    fontSize = 10.sp,
                    lineHeight = 14.sp,
                    fontWeight = FontWeight(400),
                    color = Color(0xFFEEB32A),
                    letterSpacing = 0.3.sp,
                )
            )
        }
    }
}

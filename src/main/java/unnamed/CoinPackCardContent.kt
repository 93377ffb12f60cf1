/*
 * Renders the body of a coin pack card inside a column: a centered row with the coin icon and the
 * coin count, then a centered label naming the pack type. Content is an extension on ColumnScope,
 * so it can only be called from within a Column, which is what allows the align calls. The pack
 * supplies the type and count, and the state supplies the icon URL. Both texts are limited to one
 * line and scroll as a marquee when they are too wide.
 */
package unnamed

import androidx.compose.foundation.basicMarquee
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import pdb.app.base.R
import pdb.app.repo.coin.CoinPack
import pdb.app.wording.R as Rw

class CoinPackCardContent(
    /*region Dependencies*/
    private val pack: CoinPack,
    private val state: CoinsEngageState,
    /*endregion Dependencies*/
) {
    @Composable
    fun ColumnScope.Content() {
        Row(
            modifier = Modifier
                .align(Alignment.CenterHorizontally)
                .padding(start = 8.dp, top = 24.dp, end = 8.dp, bottom = 12.dp),
            horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top
        ) {
            // The icon is forced to 20 by 20 dp whatever the loaded image's size, and its URL
            // comes from the engage state rather than the pack.
            AsyncImage(
                model = state.iconUrl(),
                contentDescription = "coin type",
                modifier = Modifier.requiredSize(20.dp, 20.dp)
            )
            // Only "goPremium" packs get the premium_mth wording appended after a slash to the
            // formatted count; every other type shows the formatted count alone.
            Text(
                text = if (pack.type == "goPremium") {
                    "${pack.coins.formatNumber()}/${stringResource(Rw.string.premium_mth)}"
                } else {
                    pack.coins.formatNumber()
                },
                modifier = Modifier
                    .padding(start = 2.dp, end = 2.dp)
                    .basicMarquee(),
                color = colorResource(id = R.color.orange_04),
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1
            )
        }

        // The pack type maps to one of four label strings; any other type yields an empty label,
        // which still takes up its padding.
        Text(
            text = when (pack.type) {
                "shortVideo" -> stringResource(Rw.string.coin_pack_type_ad)
                "inviteFriends" -> stringResource(Rw.string.coin_pack_type_invite)
                "tiktok" -> stringResource(Rw.string.coin_pack_type_tiktok_v2)
                "goPremium" -> stringResource(Rw.string.coin_pack_type_go_premium)
                else -> ""
            },
            modifier = Modifier
                .padding(start = 8.dp, top = 12.dp, end = 8.dp, bottom = 12.dp)
                .align(Alignment.CenterHorizontally)
                .basicMarquee(),
            color = colorResource(id = R.color.pbdgreen_04),
            fontSize = 14.sp,
            fontWeight = FontWeight.Normal,
            textAlign = TextAlign.Center,
            maxLines = 1,
        )
    }
}

/*
 * Renders a premium upsell block: a banner, then a three-column table that compares free and
 * premium benefits. The table has a header row and one row per premium item. The block is built
 * from a nullable CoinInfoState, and every field is read with a null-safe fallback, so a null
 * state still shows the banner and header with no item rows. Taps go to the two callbacks given to
 * the constructor: one for the banner and one per item row. Each item row reuses the header
 * strings in invisible text, so its free and premium cells are exactly as wide as the matching
 * header labels.
 */
package unnamed

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import pdb.app.billing.PremiumItem
import pdb.app.user.R.drawable
import pdb.app.wording.R.string

/**
 * 프리미엄 배너와 무료/프리미엄 혜택 비교 목록을 표시하는 항목
 */
internal class CoinsCheckInPremiumSection(
    private val coinPurchaseState: CoinInfoState?,
    private val onRequestGotoPremium: () -> Unit,
    private val onPremiumItemClick: (PremiumItem) -> Unit
) {
    /**
     * An operator extension on LazyItemScope, so a caller inside a lazy list item scope can call
     * the section instance like a function. When coinPurchaseState is null, isPro falls back to
     * false and the banner gets null product and cover values.
     */
    @Composable
    operator fun LazyItemScope.invoke() {
        // 아이템
        Column(
            modifier = Modifier.padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // 프리미엄 배너
            PremiumBanner(
                product = coinPurchaseState?.product,
                title = stringResource(id = string.premium_coins_monthly_title),
                titlePaddingStart = 0.dp,
                isPro = coinPurchaseState?.isPro ?: false,
                bgCoverUrl = coinPurchaseState?.bgOfferUrl,
                onRequestGotoPremium = { onRequestGotoPremium() }
            )
            // The two padding calls add up. A non-pro user gets 16dp plus 16dp, so 32dp above the
            // header. A pro user gets only the 16dp vertical padding. The bottom is 16dp in both
            // cases.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = if (coinPurchaseState?.isPro == true) 0.dp else 16.dp)
                    .padding(horizontal = 8.dp, vertical = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalAlignment = Alignment.Top
            ) {
                // weight(1f) gives this label all the width left after the free and premium
                // headers and the two 16dp gaps. That leaves those two headers at their natural
                // widths.
                Text(
                    modifier = Modifier.weight(1f),
                    text = stringResource(id = string.premium_what_you_get),
                    style = TextStyle(
                        color = colorResource(id = pdb.app.base.R.color.gray_02),
                        fontSize = 14.sp,
                        fontWeight = FontWeight(600),
                        letterSpacing = 0.42.sp,
                        lineHeight = 19.6.sp,
                    )
                )
                // Its style must match the transparent copy in each item row, or the free column
                // will no longer line up with this header.
                Text(
                    text = stringResource(id = string.common_free),
                    style = TextStyle(
                        color = colorResource(id = pdb.app.base.R.color.gray_04),
                        fontSize = 14.sp,
                        fontWeight = FontWeight(600),
                        letterSpacing = 0.42.sp,
                        lineHeight = 19.6.sp
                    )
                )
                // Its style must match the transparent copy in each item row's last cell, which
                // keeps the premium column aligned under this label.
                Text(
                    text = stringResource(id = string.premium),
                    style = TextStyle(
                        color = colorResource(id = pdb.app.base.R.color.premium_main),
                        fontSize = 14.sp,
                        fontWeight = FontWeight(600),
                        letterSpacing = 0.42.sp,
                        lineHeight = 19.6.sp
                    )
                )
            }
            // If premiumItems is null or empty, no rows are emitted and only the banner and header
            // show. Items appear in list order.
            coinPurchaseState?.premiumItems?.forEach { item ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable {
                            // clickable comes before padding in the chain, so the touch target
                            // covers the whole padded row, not just its content.
                            onPremiumItemClick.invoke(item)
                        }
                        .padding(horizontal = 8.dp, vertical = 16.dp),
                    horizontalArrangement = Arrangement.spacedBy(16.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // This weighted inner row mirrors the header's weighted label, so the icon and
                    // text sit in the first column.
                    Row(
                        modifier = Modifier.weight(1f),
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // The icon is fixed at 24dp. With the 12dp spacing, that leaves the
                        // weighted text the rest of the first column.
                        AsyncImage(
                            model = item.icon,
                            contentDescription = "premiumIcon",
                            modifier = Modifier.size(24.dp)
                        )
                        // The row itself aligns children to the top. This text centers itself
                        // vertically against the 24dp icon instead.
                        Text(
                            modifier = Modifier
                                .weight(1f)
                                .align(Alignment.CenterVertically),
                            text = item.content,
                            style = TextStyle(
                                color = colorResource(id = pdb.app.base.R.color.gray_02),
                                fontSize = 12.sp,
                                fontWeight = FontWeight(600),
                                letterSpacing = 0.24.sp,
                                lineHeight = 16.8.sp
                            )
                        )
                    }

                    // A Box takes the size of its largest child. The invisible header text below
                    // makes this cell at least as wide as the free header above it.
                    Box(
                        modifier = Modifier.align(Alignment.CenterVertically),
                        contentAlignment = Alignment.TopStart
                    ) {
                        val transparent = Color.Transparent
                        // Drawn in a transparent color, this text only reserves space with the
                        // same string and style as the header, so the column widths match row by
                        // row.
                        Text(
                            text = stringResource(id = string.common_free),
                            style = TextStyle(
                                color = transparent,
                                fontSize = 14.sp,
                                fontWeight = FontWeight(600),
                                letterSpacing = 0.42.sp,
                                lineHeight = 19.6.sp
                            )
                        )

                        // Only free items show anything in the free column. For other items the
                        // cell stays blank but keeps its reserved width.
                        if (item.isFreeItem) {
                            // A free item with a null freeCount also leaves the cell blank. A
                            // non-null value is drawn at the cell's center-end, over the invisible
                            // placeholder. If the value is wider than the placeholder, the Box
                            // grows, and this row's column can drift from the header.
                            item.freeCount?.let { freeCount ->
                                Text(
                                    modifier = Modifier.align(Alignment.CenterEnd),
                                    text = freeCount,
                                    style = TextStyle(
                                        color = colorResource(id = pdb.app.base.R.color.gray_04),
                                        fontSize = 16.sp,
                                        fontWeight = FontWeight(400),
                                        letterSpacing = 0.48.sp,
                                        textAlign = TextAlign.Center,
                                        lineHeight = 22.4.sp
                                    )
                                )
                            }
                        }
                    }

                    // This cell follows the same sizing scheme as the free cell, but sized by the
                    // premium header string.
                    Box(
                        modifier = Modifier.align(Alignment.CenterVertically),
                        contentAlignment = Alignment.TopStart
                    ) {
                        val transparent = Color.Transparent
                        // This invisible copy of the premium header must keep the same style as
                        // the header's premium Text to stay aligned.
                        Text(
                            text = stringResource(id = string.premium),
                            style = TextStyle(
                                color = transparent,
                                fontSize = 14.sp,
                                fontWeight = FontWeight(600),
                                letterSpacing = 0.42.sp,
                                lineHeight = 19.6.sp
                            )
                        )
                        // Free items show their premiumCount as text when it is non-null. Items
                        // that are not free show a check mark instead, so the premium column
                        // always has content for them.
                        if (item.isFreeItem) {
                            // If a free item's premiumCount is null, the premium cell is empty. No
                            // check mark is drawn as a fallback.
                            item.premiumCount?.let { premiumCount ->
                                Text(
                                    modifier = Modifier.align(Alignment.CenterEnd),
                                    text = premiumCount,
                                    style = TextStyle(
                                        color = colorResource(id = pdb.app.base.R.color.gray_04),
                                        fontSize = 16.sp,
                                        fontWeight = FontWeight(400),
                                        letterSpacing = 0.48.sp,
                                        textAlign = TextAlign.Center,
                                        lineHeight = 22.4.sp
                                    )
                                )
                            }
                        } else {
                            // tint is Color.Unspecified, so the drawable keeps its own colors
                            // instead of taking the default content tint.
                            Icon(
                                modifier = Modifier
                                    .size(20.dp)
                                    .align(Alignment.CenterEnd),
                                painter = painterResource(id = drawable.ic_premium_checked),
                                contentDescription = "checked",
                                tint = Color.Unspecified
                            )
                        }
                    }
                }
            }
        }
    }
}

/*
 * Lays out coin packs followed by purchasable coin products in one flowing grid, with up to three
 * equal-width cells per row. Each cell can carry a small corner badge, chosen by the pack's type.
 * Packs come from CoinsEngageState and products from the optional CoinPurchaseInfo. Clicks leave
 * through onPackClick and onProductClick. isAdPackClick is shared state: a pack click writes it,
 * and the shortVideo loading spinner reads it along with adLoadState.
 */
package unnamed

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.flow.StateFlow

import pdb.app.base.R
import pdb.app.repo.coin.CoinPack
import pdb.app.wording.R as WordingR

/**
 * Grid of coin packs followed by the purchasable coin products, three per row.
 */
@OptIn(ExperimentalLayoutApi::class, ExperimentalMaterial3Api::class)
@Composable
internal fun BoxWithConstraintsScope.CoinPackGridContent(
    state: CoinsEngageState,
    coinPurchaseState: CoinPurchaseInfo?,
    adLoadState: StateFlow<LoadState>,
    onPackClick: (CoinPack) -> Unit,
    isAdPackClick: MutableState<Boolean>,
    onProductClick: (ProductItem) -> Unit,
) {
    // maxWidth comes from the BoxWithConstraintsScope receiver. The 32.dp removed here matches the
    // two 16.dp gaps between three items in a row, so a full row spans exactly maxWidth.
    val containerWidth = maxWidth - 32.dp
    // Example: with maxWidth 360.dp, the container is 328.dp and each item is about 109.33.dp.
    // Three items plus 32.dp of spacing add back up to 360.dp.
    val itemWidth = containerWidth / 3

    // Packs are emitted first and products after them in the same FlowRow. A product can therefore
    // share a row with the last packs when the pack count is not a multiple of three.
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        maxItemsInEachRow = 3,
    ) {
        // Packs are drawn in list order; an empty list simply yields no pack cells.
        for (coinPack in state.packs) {
            // A pack without a free count stays fully visible
            val available = (coinPack.free ?: Int.MAX_VALUE) > 0
            Box(
                modifier = Modifier
                    .width(itemWidth)
                    .alpha(if (available) 1.0f else 0.5f),
                contentAlignment = Alignment.TopStart,
            ) {
                // The flag is written before onPackClick runs, so anything the callback triggers
                // already sees it. Any pack whose type is not shortVideo resets it to false.
                Card(
                    onClick = {
                        isAdPackClick.value = coinPack.type == "shortVideo"
                        onPackClick(coinPack)
                    },
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(8.dp),
                    colors = CardDefaults.cardColors(containerColor = Color.Transparent),
                    border = BorderStroke(1.dp, colorResource(R.color.gray_06)),
                ) {
                    // Runs Content() with the CoinPackCardContent value as its receiver.
                    with(CoinPackCardContent(coinPack, state)) { Content() }
                }

                // Badges are drawn after the Card inside the Box, so they sit on top of it. The
                // offset of 6.5.dp right and 6.dp up makes them overhang the top-right corner.
                // Unknown types get no badge.
                when (coinPack.type) {
                    "tiktok", "goPremium" -> {
                        Text(
                            text = stringResource(WordingR.string.common_free),
                            modifier = Modifier
                                .align(Alignment.TopEnd)
                                .offset(6.5.dp, (-6).dp)
                                .background(colorResource(R.color.pbdgreen_01), RoundedCornerShape(4.dp))
                                .padding(6.dp, 3.dp),
                            color = colorResource(R.color.pbdgreen_04),
                            fontSize = 10.sp,
                            fontWeight = FontWeight.SemiBold,
                        )
                    }

                    "shortVideo" -> {
                        // Here a null free count means no badge, unlike the availability check
                        // above, where null counts as available.
                        if ((coinPack.free ?: 0) > 0) {
                            Text(
                                text = stringResource(WordingR.string.common_free),
                                modifier = Modifier
                                    .align(Alignment.TopEnd)
                                    .offset(6.5.dp, (-6).dp)
                                    .background(colorResource(R.color.pbdgreen_01), RoundedCornerShape(4.dp))
                                    .padding(6.dp, 3.dp),
                                color = colorResource(R.color.pbdgreen_04),
                                fontSize = 10.sp,
                                fontWeight = FontWeight.SemiBold,
                            )
                        }
                        // The spinner needs both conditions: the last tapped pack was shortVideo,
                        // and the ad state is LOADING. Because the check short-circuits,
                        // adLoadState is only collected while the flag is true.
                        if (isAdPackClick.value && adLoadState.collectAsState().value == LoadState.LOADING) {
                            CpLoadingView(
                                Modifier.align(Alignment.Center),
                                colorResource(R.color.pbdgreen_04),
                            )
                        }
                    }

                    "inviteFriends" -> {
                        // Missing bounds default to 0, which suppresses every badge below.
                        val min = coinPack.min ?: 0
                        val max = coinPack.max ?: 0
                        // Example: min 2 and max 5 show "2/5". With min 5 and max 5, this branch
                        // fails and the next one draws TextWatcherEx. When max is 0 or less,
                        // nothing is drawn.
                        if (max > min && max > 0) {
                            Text(
                                text = "$min/$max",
                                modifier = Modifier
                                    .align(Alignment.TopEnd)
                                    .offset(6.5.dp, (-6).dp)
                                    .background(colorResource(R.color.content_bg), RoundedCornerShape(4.dp))
                                    .border(1.dp, colorResource(R.color.pbdgreen_04), RoundedCornerShape(4.dp))
                                    .padding(6.dp, 3.dp),
                                color = colorResource(R.color.pbdgreen_04),
                                fontSize = 10.sp,
                                fontWeight = FontWeight.SemiBold,
                            )
                        } else if (max > 0) {
                            TextWatcherEx(
                                Modifier
                                    .align(Alignment.TopEnd)
                                    .offset(6.5.dp, (-6).dp),
                                1,
                            )
                        }
                    }

                    else -> Unit
                }
            }
        }

        // When the purchase info or its product list is null, only the packs are shown.
        val products = coinPurchaseState?.coinProducts
        if (products != null) {
            // The index is kept solely to pick which product gets the popular badge.
            products.forEachIndexed { index, product ->
                Box(
                    modifier = Modifier.width(itemWidth),
                    contentAlignment = Alignment.TopStart,
                ) {
                    // A null coin icon is passed as an empty string. remember keys on
                    // onProductClick, so a new lambda is created only when that callback changes.
                    CoinProductItem(
                        product,
                        false,
                        state.coinIcon.orEmpty(),
                        24.dp,
                        12.dp,
                        0.dp,
                        colorResource(R.color.pbdgreen_04),
                        remember(onProductClick) { { item: ProductItem -> onProductClick(item) } },
                    )
                    // The middle product is highlighted as the popular one
                    if (index == products.size / 2) {
                        // Integer division picks the badge position. Size 3 marks index 1, size 4
                        // marks index 2, and size 1 marks the only item.
                        Text(
                            text = stringResource(WordingR.string.premium_popular),
                            modifier = Modifier
                                .align(Alignment.TopEnd)
                                .offset(6.5.dp, (-6).dp)
                                .background(colorResource(R.color.pbdgreen_04), RoundedCornerShape(4.dp))
                                .padding(6.dp, 3.dp),
                            color = colorResource(R.color.content_bg),
                            fontSize = 10.sp,
                            fontWeight = FontWeight.SemiBold,
                        )
                    }
                }
            }
        }
    }
}

/*
 * Renders a coin recharge screen in Compose: a title, a tappable balance row whose number animates
 * when the balance changes, a content area showing either a load-state view or a three-column grid
 * of coin products, and a recharge button. CoinPurchaseScreen reads everything from one
 * CoinInfoState and draws a CoinProductItem for each product, marking the one whose id equals
 * selectedProductId. Taps are not handled here but forwarded to optional callbacks, and a null
 * callback makes the tap do nothing. A new selection shows only once the caller passes a state
 * with a different selectedProductId.
 */
package unnamed

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.SizeTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage

import pdb.app.base.R
import pdb.app.wording.R as WordingR

/**
 * Draws one product as an outlined card: the coin image and formatted coin count on top, the price
 * text below. The border turns green when isSelected is true and gray otherwise. Tapping hands the
 * whole item to onProductClick. The padding and price color defaults can be overridden so the same
 * card fits other layouts.
 */
@Composable
fun CoinProductItem(
    item: ProductItem,
    isSelected: Boolean,
    coinUrlModel: Any,
    topPadding: Dp = 12.dp,
    pricePaddingTop: Dp = 0.dp,
    cardPadding: Dp = 6.dp,
    priceColor: Color = colorResource(id = R.color.gray_04),
    onProductClick: ((ProductItem) -> Unit)? = null,
) {
    // The container is transparent, so the selection border is the only visual sign of state. The
    // card's own padding sits outside the border and sets the gap between neighbouring cards in
    // the grid.
    Card(
        onClick = { onProductClick?.invoke(item) },
        modifier = Modifier
            .fillMaxWidth()
            .padding(cardPadding),
        shape = RoundedCornerShape(8.dp),
        colors = CardDefaults.cardColors(
            containerColor = Color.Transparent,
        ),
        border = BorderStroke(
            width = 1.dp,
            color = if (isSelected) colorResource(id = R.color.pbdgreen_04)
            else colorResource(id = R.color.gray_06)
        ),
    ) {
        // Align centers this row inside the card's column, and the bottom 12dp separates the count
        // from the price. The count text keeps 2dp on each side of it.
        Row(
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.Start,
            modifier = Modifier
                .padding(start = 12.dp, top = topPadding, end = 12.dp, bottom = 12.dp)
                .align(Alignment.CenterHorizontally),
        ) {
            AsyncImage(
                coinUrlModel,
                "coin type",
                Modifier.requiredSize(20.dp, 20.dp)
            )
            Text(
                text = item.coinCount.formatCount(),
                modifier = Modifier.padding(start = 2.dp, end = 2.dp),
                color = colorResource(id = R.color.orange_04),
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }
        // The price text fills the card width, so the centering that shows on screen comes from
        // TextAlign.Center.
        Text(
            text = item.priceText,
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 8.dp, top = pricePaddingTop, end = 8.dp, bottom = 12.dp)
                .align(Alignment.CenterHorizontally),
            color = priceColor,
            fontSize = 14.sp,
            fontWeight = FontWeight.Normal,
            textAlign = TextAlign.Center,
        )
    }
}

/**
 * Stateless screen: every value comes from coinInfoState, and user actions go out through the
 * optional callbacks. The recharge callback receives the selected product id, not the ProductItem.
 */
@Composable
fun CoinPurchaseScreen(
    coinInfoState: CoinInfoState,
    onSyncClick: (() -> Unit)? = null,
    onRechargeClick: ((String) -> Unit)? = null,
    onProductClick: ((ProductItem) -> Unit)? = null,
    onErrorRetryClick: (() -> Unit)? = null,
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = stringResource(id = WordingR.string.common_recharge),
            modifier = Modifier
                .fillMaxWidth()
                .padding(8.dp),
            color = colorResource(id = R.color.gray_02),
            fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center,
        )
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 24.dp, vertical = 12.dp),
        ) {
            Text(
                text = stringResource(id = WordingR.string.coin_balance),
                color = colorResource(id = R.color.pbdgreen_04),
                fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold,
            )
            // Keep the animated counter in sync with the latest balance.
            var count by remember { mutableIntStateOf(coinInfoState.balance) }
            count = coinInfoState.balance
            // The clickable modifier comes before padding, so the start padding is part of the tap
            // area, and tapping the coin, the number or the sync icon all call onSyncClick.
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
                modifier = Modifier
                    .clickable { onSyncClick?.invoke() }
                    .padding(start = 8.dp),
            ) {
                AsyncImage(
                    coinInfoState.coinImageModel,
                    "coin",
                    Modifier
                        .align(Alignment.CenterVertically)
                        .requiredSize(16.dp)
                )
                // Because targetState is count, every change of balance swaps the old number out
                // and the new one in with a vertical slide and fade.
                AnimatedContent(
                    targetState = count,
                    transitionSpec = {
                        if (targetState > initialState) {
                            // On an increase, for example 10 to 15, the new value enters from one
                            // full height below while the old value leaves upward.
                            slideInVertically { height -> height } + fadeIn() togetherWith
                                    slideOutVertically { height -> -height } + fadeOut()
                        } else {
                            // On a decrease or equal value, for example 15 to 10, the direction
                            // flips: the new value drops in from above and the old one exits
                            // downward.
                            slideInVertically { height -> -height } + fadeIn() togetherWith
                                    slideOutVertically { height -> height } + fadeOut()
                        }.using(
                            // Don't clip the content while it slides.
                            SizeTransform(clip = false)
                        )
                    },
                    content = {
                        Text(
                            text = "$it",
                            color = colorResource(id = R.color.pbdgreen_04),
                            fontSize = 12.sp,
                            fontWeight = FontWeight.SemiBold,
                        )
                    }
                )
                Icon(
                    imageVector = ImageVector.vectorResource(id = R.drawable.ic_sync),
                    contentDescription = "sync coin",
                    modifier = Modifier
                        .align(Alignment.CenterVertically)
                        .padding(horizontal = 4.dp),
                    tint = colorResource(id = R.color.gray_04)
                )
            }
        }
        // The minimum height gives the centered state view at least 200dp to sit in while there
        // are no products to show.
        Box(
            contentAlignment = Alignment.TopStart,
            modifier = Modifier
                .fillMaxWidth()
                .defaultMinSize(minHeight = 200.dp)
        ) {
            // EMPTY, LOADING and ERROR all go to the same state view; any other load state shows
            // the product grid.
            when (coinInfoState.loadState) {
                LoadState.EMPTY,
                LoadState.LOADING,
                LoadState.ERROR -> {
                    // The retry callback is wrapped in a lambda, so CpStateView always gets a
                    // non-null handler even when onErrorRetryClick is null.
                    CpStateView(
                        Modifier
                            .align(Alignment.Center)
                            .padding(24.dp),
                        coinInfoState.loadState) { onErrorRetryClick?.invoke() }
                }

                else -> {
                    // Three columns are fixed whatever the screen width. Seven products, for
                    // example, fill rows of 3, 3 and 1.
                    LazyVerticalGrid(
                        columns = GridCells.Fixed(3),
                        modifier = Modifier.padding(start= 18.dp, top = 6.dp, end = 18.dp)
                    ) {
                        // At most one card looks selected, as long as product ids are distinct.
                        // Each item's own coin image is used when it has one, otherwise the
                        // screen's shared coin image.
                        items(coinInfoState.coinProducts){ item ->
                            CoinProductItem(
                                item = item,
                                isSelected = item.productId == coinInfoState.selectedProductId,
                                coinUrlModel = item.coinImageModel ?: coinInfoState.coinImageModel,
                                onProductClick = onProductClick,
                            )
                        }
                    }
                }
            }
        }
        // The button is enabled only when a product id is selected and not empty; null and an
        // empty string both disable it.
        val buttonEnabled = !coinInfoState.selectedProductId.isNullOrEmpty()
        // The let skips the callback when no id is selected. The disabled color is the same green,
        // so the dimmed look comes only from the 0.3 alpha.
        Button(
            onClick = { coinInfoState.selectedProductId?.let { onRechargeClick?.invoke(it) } },
            enabled = buttonEnabled,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 24.dp, vertical = 24.dp)
                .alpha(if (buttonEnabled) 1.0f else 0.3f),
            shape = RoundedCornerShape(50),
            colors = ButtonDefaults.buttonColors(
                containerColor = colorResource(id = R.color.pbdgreen_04),
                disabledContainerColor = colorResource(id = R.color.pbdgreen_04),
            ),
            contentPadding = PaddingValues(12.dp),
            content = {
                Text(text = stringResource(id = WordingR.string.common_recharge))
            },
        )
    }
}

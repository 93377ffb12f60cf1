/*
 * Turns a CoinConsumeState into the arguments of coinConsumeContent. The main action asks for a
 * sync and then reports whether the balance covers the price. The second action passes on the
 * premium jump link, which may be null. The icon slot is filled only when the notification has an
 * image.
 */
package pdb.app.fundation.coin

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import unnamed.coinConsumeContent

/**
 * The coin-consume sheet for coinInfo: paying with coins (only when the balance reaches the
 * action's price does onByCoinClick get true) or going premium.
 */
@Composable
fun CoinConsumeContent(
    coinInfo: CoinConsumeState,
    onSyncClick: (() -> Unit)?,
    onByCoinClick: ((Boolean) -> Unit)?,
    onByPremium: ((route: String?) -> Unit)?,
    onCancelClick: (() -> Unit)?,
) {
    // When coinNotification is null, the title and subtitle are empty and there is no icon. The
    // price then becomes Int.MAX_VALUE, so onByCoinClick gets false unless the balance is that
    // exact value.
    val notification = coinInfo.coinNotification
    Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp)) {
        // The check uses the balance held in coinInfo at this composition. For example, a balance
        // of 50 against targetCoins 30 gives true, and 20 against 30 gives false.
        coinConsumeContent(
            icon = null,
            title = notification?.title.orEmpty(),
            subtitle = notification?.description.orEmpty(),
            mainAction = coinInfo.byCoinAction,
            secondAction = coinInfo.byPremiumAction,
            onMainActionClick = {
                val price = notification?.targetCoins ?: Int.MAX_VALUE
                // The balance is re-read from the server before the next try.
                onSyncClick?.invoke()
                onByCoinClick?.invoke(coinInfo.balanceCoins >= price)
            },
            onSecondActionClick = { onByPremium?.invoke(notification?.goPremium?.jumpLink) },
            onCancelClick = { onCancelClick?.invoke() },
            iconContent = notification?.image?.let { image ->
                {
                    // Drawn at 96 dp from the image's picURL, with the notification title as its
                    // content description.
                    AsyncImage(
                        model = image.picURL,
                        contentDescription = notification.title,
                        modifier = Modifier.size(96.dp)
                    )
                }
            },
            inlineContent = coinInfo.inlineContent,
        )
    }
}

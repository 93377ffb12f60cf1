/*
 * Registers two Compose navigation destinations, "coins" and "transactions", on a NavGraphBuilder.
 * The class is itself a function of NavGraphBuilder, so it can be passed wherever a graph-building
 * lambda is expected. The constructor captures page state, the ad load flow, click callbacks, two
 * view models and the nav controller. The "coins" destination hands these to CoinsCheckInPage and
 * builds its refresh and transactions handlers from the view model and nav controller. The
 * "transactions" destination observes the balance view model's transaction flow.
 */
package unnamed

import kotlinx.coroutines.flow.StateFlow
import pdb.app.repo.coin.CoinPack
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import pdb.app.base.R
import pdb.app.billing.PremiumItem
import pdb.app.user.balance.BalanceManagerViewModel
import pdb.app.user.coins.CoinsEngageViewModel

/**
 * state and coinPurchaseState are plain values held for the builder's lifetime, while adLoadState
 * stays a flow that the page collects itself.
 */
class CoinsEngageNavGraphBuilder(
    private val state: CoinsEngageState,
    private val coinPurchaseState: CoinPurchaseInfo?,
    private val adLoadState: StateFlow<LoadState>,
    private val onPackClick: (CoinPack) -> Unit,
    private val onProductClick: (ProductItem) -> Unit,
    private val onRequestGotoPremium: () -> Unit,
    private val onPremiumItemClick: (PremiumItem) -> Unit,
    private val viewModel: CoinsEngageViewModel,
    private val navController: NavHostController,
    private val transactionViewModel: BalanceManagerViewModel,
) : (NavGraphBuilder) -> Unit {

    override fun invoke(builder: NavGraphBuilder) {
        // Route names are plain strings, and a navigate call must use exactly the same spelling to
        // reach this destination.
        builder.composable(route = "coins") {
            // The check-in request is served by the view model's fetchStatus call rather than by a
            // separate callback from the caller.
            CoinsCheckInPage(
                state = state,
                coinPurchaseState = coinPurchaseState,
                adLoadState = adLoadState,
                onSyncCoinRequest = unnamed.RefreshClick(viewModel),
                toTransactionClick = unnamed.TransactionsNavClick(navController),
                onRequestCheckIn = { viewModel.fetchStatus() },
                onPackClick = onPackClick,
                onProductClick = onProductClick,
                onRequestGotoPremium = onRequestGotoPremium,
                onPremiumItemClick = onPremiumItemClick,
            )
        }
        builder.composable(route = "transactions") {
            // padding(16.dp, 24.dp, 16.dp) maps to start, top and end, leaving the bottom at 0;
            // clip comes before background so the fill is drawn with the rounded corners.
            Box(modifier = Modifier
                .padding(16.dp, 24.dp, 16.dp)
                .clip(RoundedCornerShape(16.dp))
                .background(colorResource(R.color.content_bg)),
                contentAlignment = Alignment.TopStart,) {
                // collectAsState subscribes only while this destination is composed, and reading
                // value on each recomposition redraws the page whenever transactionsState emits.
                CoinTransactionPage(
                    transactionsInfo = transactionViewModel.transactionsState.collectAsState()
                        .value
                )
            }
        }
    }
}

/*
 * Builds the coins engagement screen in Compose: a round check indicator, a scrolling page of coin
 * sections, and a scaffold that hosts a navigation graph. CoinsEngageTopBarWithContent collects
 * state from the engagement and purchase view models and passes the current values, with the ad
 * load flow and click callbacks, into the graph builder. The top bar title and back button share
 * the same NavController whose back stack is collected, so they follow navigation.
 * CoinsCheckInPage lays out balance, packs, challenges, check-in, premium and a closing item in
 * that fixed order, giving each section only the state and callbacks it uses.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.dp
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.rememberNavController
import kotlinx.coroutines.flow.StateFlow
import pdb.app.base.R
import pdb.app.billing.PremiumItem
import pdb.app.repo.coin.CoinPack
import pdb.app.fundation.coin.CoinPurchaseViewModel
import pdb.app.user.R as UserR
import pdb.app.user.balance.BalanceManagerViewModel
import pdb.app.user.coins.CoinsEngageViewModel

@Composable
fun CheckBox(isCheck: Boolean, modifier: Modifier = Modifier) {
    val bgColor =
        if (isCheck) colorResource(R.color.pbdgreen_04) else colorResource(R.color.gray_06)
    // The caller's modifier comes before size, clip and background, so any padding passed in sits
    // outside the colored circle.
    Box(
        modifier = modifier.then(
            Modifier
                .size(48.dp)
                .clip(RoundedCornerShape(50))
                .background(bgColor)
        ),
        Alignment.TopStart,
    ) {
        // When unchecked, only the gray circle is drawn, with no icon.
        if (isCheck) {
            val iconColor = colorResource(R.color.content_bg)
            Icon(
                imageVector = ImageVector.vectorResource(UserR.drawable.ic_premium_check),
                contentDescription = "",
                modifier = Modifier.align(Alignment.Center),
                tint = iconColor
            )
        }
    }
}

/**
 * The state and callbacks arrive from the caller, and the page hands each to the section that uses
 * it; no state is held here.
 */
@Composable
fun CoinsCheckInPage(
    state: CoinsEngageState,
    coinPurchaseState: CoinPurchaseInfo?,
    adLoadState: StateFlow<LoadState>,
    onSyncCoinRequest: () -> Unit,
    toTransactionClick: () -> Unit,
    onRequestCheckIn: () -> Unit,
    onPackClick: (CoinPack) -> Unit,
    onProductClick: (ProductItem) -> Unit,
    onRequestGotoPremium: () -> Unit,
    onPremiumItemClick: (PremiumItem) -> Unit,
) {
    val bgColor0 = colorResource(R.color.content_bg)
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(bgColor0)
    ) {
        // Each section is a single lazy item with its own contentType, so compositions are reused
        // only between items of the same kind.
        item(contentType = "balance") {

            CoinBalanceItem(
                state,
                toTransactionClick,
                onSyncCoinRequest
            )

        }

        item(contentType = "pack") {
            CoinPacksSection(
                state,
                coinPurchaseState,
                adLoadState,
                onPackClick,
                onProductClick,
            )
        }
        item(contentType = "challenges") {
            ChallengeItem(state)
        }
        item(contentType = "checkIn") {
            // A new CheckInSection is built on each recomposition of this item, and Content() runs
            // with it as receiver.
            with(CheckInSection(
                state,
                onRequestCheckIn
            )) { Content() }
        }
        item(contentType = "premium") {
            with(CoinsCheckInPremiumSection(
                coinPurchaseState,
                onRequestGotoPremium,
                onPremiumItemClick,
            )) { invoke() }
        }
        // The closing item uses a prebuilt lambda and receives none of this page's state or
        // callbacks.
        item(content = CoinsEngageComposables.lambda8)
    }
}

@Composable
fun CoinsEngageTopBarWithContent(
    viewModel: CoinsEngageViewModel,
    transactionViewModel: BalanceManagerViewModel,
    coinPurchaseViewModel: CoinPurchaseViewModel,
    adLoadState: StateFlow<LoadState>,
    onRequestFinish: () -> Unit,
    onPackClick: (CoinPack) -> Unit,
    onProductClick: (ProductItem) -> Unit,
    onRequestGotoPremium: () -> Unit,
    onPremiumItemClick: (PremiumItem) -> Unit,
) {
    // The controller is remembered across recompositions, and its back stack is collected so the
    // title recomposes when the destination changes.
    val navController = rememberNavController()
    val navBackStackEntry = navController.currentBackStack.collectAsState()
    val bgColor = colorResource(R.color.window_bg)
    Scaffold(
        modifier = Modifier.fillMaxSize(),
        topBar = {
            AppTopBarScaffold(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(colorResource(R.color.content_bg)),
                title = {
                    with(TopBarTitle(
                        navBackStackEntry,
                        navController
                    )) { Content() }
                },
                navigationIcon = {
                    Box {
                        // The back button gets both the controller and onRequestFinish, so it can
                        // act on the nav stack or leave the screen.
                        with(TopBarBackButton(
                            navController,
                            onRequestFinish
                        )) { Content() }
                    }
                }
            )
        },
        bottomBar = {},
        containerColor = bgColor,
    ) { innerPadding ->

        val state = viewModel.state.collectAsState().value
        // Both values are read inside the Scaffold content, so a new emission recomposes this
        // block and rebuilds the graph with the new snapshot.
        val coinsInfoState = coinPurchaseViewModel.purchaseInfo.collectAsState().value
        // The graph starts at "coins"; only top padding is applied because the bottom bar is
        // empty.
        NavHost(
            navController = navController,
            "coins",
            modifier = Modifier.padding(top = innerPadding.calculateTopPadding()),
            builder = CoinsEngageNavGraphBuilder(
                    state,
                    coinsInfoState,
                    adLoadState,
                    onPackClick,
                    onProductClick,
                    onRequestGotoPremium,
                    onPremiumItemClick,
                    viewModel,
                    navController,
                    transactionViewModel
                )
        )
    }
}

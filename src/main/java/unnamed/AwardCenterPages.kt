/*
 * Renders a user's award center with Jetpack Compose: a Scaffold with a titled top bar and a back
 * button, whose body depends on whether the viewer owns the awards. Owners get a three-tab pager
 * over ranking, received and sent pages, plus a floating add card; other viewers see only the
 * received grid. Each page reads a nullable state from the view model and shows nothing until it
 * is set, then collects that state's paging flow into lazy items. While a refresh loads, a
 * progress bar appears at the top of the page, and a spacer closes the list.
 */
package unnamed

import pdb.app.base.wigets.AppTopBar
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.TabRowDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.paging.LoadState
import androidx.paging.compose.collectAsLazyPagingItems
import kotlinx.coroutines.launch
import pdb.app.base.R
import pdb.app.user.award.UserAwardCenterViewModel
import pdb.app.wording.R as WordingR

@Composable
fun showAwardRankingPage(viewModel: UserAwardCenterViewModel) {
    // The early return leaves this page blank until the view model publishes a non-null ranking
    // state, and it recomposes once the state arrives.
    val state = viewModel.ranking.collectAsState().value ?: return
    // Collecting into lazy paging items lets the indexed reads below drive page loading as rows
    // come into view.
    val rankingUser = state.pager.flow.collectAsLazyPagingItems()
    // Medals for the first three places
    val rank = remember { listOf("\ud83e\udd47", "\ud83e\udd48", "\ud83e\udd49") }
    LazyColumn(modifier = Modifier.background(colorResource(R.color.content_bg))) {
        item {
            // Only the refresh state is checked, so the bar shows on the first or a reloaded load
            // but not while further pages append; the header item exists even when it draws
            // nothing.
            if (rankingUser.loadState.refresh is LoadState.Loading) {
                LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
            }
        }
        items(rankingUser.itemCount) { index ->
            val user = rankingUser[index]
            // A null slot is a placeholder that is not loaded yet, and it renders as an empty
            // item; AwardRankingItemsLambda builds a lambda that is called with this item scope
            // and the index.
            if (user != null) {
                AwardRankingItemsLambda(rankingUser, rank)(this, index)
            }
        }
        item {
            Spacer(modifier = Modifier.height(16.dp))
        }
    }
}

@Composable
fun showAwardReceivedPage(viewModel: UserAwardCenterViewModel) {
    val state = viewModel.received.collectAsState().value ?: return
    val receivedPager = state.receivedAwardPager.flow.collectAsLazyPagingItems()
    // There are three fixed columns, 24dp between rows and 16dp between columns; for example, 7
    // awards fill rows of 3, 3 and 1 below the full-width header row.
    LazyVerticalGrid(
        columns = GridCells.Fixed(3),
        modifier = Modifier.padding(start = 16.dp, end = 16.dp),
        verticalArrangement = Arrangement.spacedBy(24.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        // maxLineSpan makes the progress header take a whole row instead of one of the three
        // cells.
        item(span = { GridItemSpan(maxLineSpan) }) {
            if (receivedPager.loadState.refresh is LoadState.Loading) {
                LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
            }
        }
        items(receivedPager.itemCount) { index ->
            val award = receivedPager[index]
            if (award != null) {
                // The whole paging list and the state are passed rather than the loaded award, and
                // the built lambda is invoked with the grid item scope and index.
                AwardReceivedItemsLambda(receivedPager, state)(this, index)
            }
        }
        // Unlike the ranking and sent lists, the bottom spacer is added only when there are items,
        // so an empty grid holds just the header.
        if (receivedPager.itemCount > 0) {
            item(span = { GridItemSpan(maxLineSpan) }) {
                Spacer(modifier = Modifier.height(16.dp))
            }
        }
    }
}

@Composable
fun showAwardSentPage(viewModel: UserAwardCenterViewModel) {
    val state = viewModel.sent.collectAsState().value ?: return
    val sentAwards = state.sentAwardPager.flow.collectAsLazyPagingItems()
    LazyColumn(modifier = Modifier.background(colorResource(R.color.content_bg))) {
        item {
            if (sentAwards.loadState.refresh is LoadState.Loading) {
                LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
            }
        }
        items(sentAwards.itemCount) { index ->
            val award = sentAwards[index]
            if (award != null) {
                // AwardSentItem receives the paging list and index, not the award already read
                // above.
                AwardSentItem(sentAwards, index)
            }
        }
        item {
            Spacer(modifier = Modifier.height(16.dp))
        }
    }
}

/**
 * The isMine flag picks the title, the top bar padding and the body layout; initTabId is used only
 * on the owner's tabbed layout.
 */
@OptIn(ExperimentalFoundationApi::class, ExperimentalMaterial3Api::class)
@Composable
fun showUserAwardCenterScreen(
    isMine: Boolean,
    viewModel: UserAwardCenterViewModel,
    initTabId: String? = null,
    onBackClick: () -> Unit,
    onAwardMySelfClick: () -> Unit,
) {
    // Only the top inner padding is applied below, and the bottom uses the navigation bar inset,
    // because the bottom bar is empty.
    Scaffold(
        modifier = Modifier.fillMaxSize(),
        topBar = {
            AppTopBar(
                Modifier
                    .fillMaxWidth()
                    .padding(bottom = if (isMine) 0.dp else 16.dp)
                    .background(colorResource(R.color.content_bg)),
                {
                    // Owners see the awards title and non-owners the received title.
                    AwardCenterTitle(isMine)
                },
                {
                    IconButton(onClick = onBackClick) {
                        Icon(imageVector = Icons.Filled.ArrowBack, contentDescription = null)
                    }
                },
            )
        },
        bottomBar = {},
        containerColor = colorResource(R.color.window_bg),
    ) { innerPadding ->
        if (isMine) {
            // This Box fills the screen without insets so the add card can be placed against its
            // bottom-end corner over the pager.
            Box(modifier = Modifier.fillMaxSize()) {
                Column(
                    modifier = Modifier.padding(
                        top = innerPadding.calculateTopPadding(),
                        bottom = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding(),
                    )
                ) {
                    val coroutineScope = rememberCoroutineScope()
                    // Tabs: 0 = ranking, 1 = received, 2 = sent
                    val pagerState = rememberPagerState(initialPage = if (initTabId == "received") 1 else 0) { 3 }
                    val context = LocalContext.current
                    // The titles are resolved from the context once and kept across
                    // recompositions.
                    val tabs = remember {
                        listOf(
                            context.getString(WordingR.string.award_tab_ranking),
                            context.getString(WordingR.string.award_tab_received),
                            context.getString(WordingR.string.award_tab_sent),
                        )
                    }
                    // Both the selected tab and the indicator follow the pager's current page, so
                    // swiping the pager also moves the tab highlight.
                    TabRow(
                        selectedTabIndex = pagerState.currentPage,
                        modifier = Modifier
                            .background(colorResource(R.color.content_bg))
                            .padding(bottom = 16.dp)
                            .wrapContentSize(),
                        containerColor = colorResource(R.color.content_bg),
                        indicator = { tabPositions ->
                            TabRowDefaults.run {
                                // tabPositions holds one entry per tab, so currentPage must stay
                                // below 3 for this lookup to be valid.
                                Indicator(Modifier.tabIndicatorOffset(tabPositions[pagerState.currentPage]))
                            }
                        },
                        divider = {},
                    ) {
                        // animateScrollToPage suspends, so each click launches it in the
                        // remembered coroutine scope rather than calling it directly.
                        tabs.forEachIndexed { index, title ->
                            Tab(
                                selected = pagerState.currentPage == index,
                                onClick = { coroutineScope.launch { pagerState.animateScrollToPage(index) } },
                                text = { Text(text = title) },
                            )
                        }
                    }
                    HorizontalPager(state = pagerState) { page ->
                        when (page) {
                            // Each page is composed by the pager, so its state and paging
                            // collection start only when that page is composed.
                            0 -> showAwardRankingPage(viewModel)
                            1 -> showAwardReceivedPage(viewModel)
                            else -> showAwardSentPage(viewModel)
                        }
                    }
                }
                // The card is declared after the Column, so it draws on top of the pager, 98dp
                // above the bottom edge and 8dp from the end, with rounded 20dp corners on its
                // start side.
                Card(
                    onClick = { onAwardMySelfClick() },
                    modifier = Modifier
                        .padding(end = 8.dp, bottom = 98.dp)
                        .align(Alignment.BottomEnd),
                    shape = RoundedCornerShape(
                        topStart = 20.dp,
                        topEnd = 4.dp,
                        bottomEnd = 4.dp,
                        bottomStart = 20.dp,
                    ),
                    colors = CardDefaults.cardColors(containerColor = colorResource(R.color.content_bg)),
                    elevation = CardDefaults.elevatedCardElevation(),
                ) {
                    Icon(
                        imageVector = Icons.Filled.Add,
                        contentDescription = null,
                        modifier = Modifier.padding(12.dp),
                    )
                }
            }
        } else {
            // For non-owners only the received grid is shown, with no tabs and no add card, and
            // initTabId is ignored.
            Box(
                modifier = Modifier.padding(
                    top = innerPadding.calculateTopPadding(),
                    bottom = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding(),
                )
            ) {
                showAwardReceivedPage(viewModel)
            }
        }
    }
}

/*
 * Renders a paged list of coin transactions. The paging flow from the BalanceState is collected
 * into lazy items, and the source's refresh state picks an error, loading or empty status box. The
 * list is composed after that box in every state. Each row shows the description, the formatted
 * date and a signed, colored coin amount, and a spacer closes the list.
 */
package unnamed

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Divider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.paging.LoadState
import androidx.paging.compose.collectAsLazyPagingItems
import pdb.app.base.R

@Composable
fun CoinTransactionPage(transactionsInfo: BalanceState) {
    // Collecting here ties the paging items to this composition. Reading an index below both
    // returns the item and tells the pager which positions are in view, so further pages load as
    // the user scrolls.
    val transactions = transactionsInfo.transactions.flow.collectAsLazyPagingItems()

    // Only the source's refresh state is checked, so errors or loading while appending pages show
    // no status box; the list below still draws whatever items are loaded.
    when (transactions.loadState.source.refresh) {
        is LoadState.Error -> {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(24.dp),
                contentAlignment = Alignment.TopStart
            ) {
                // retry() repeats the failed load; once the refresh succeeds the state becomes
                // NotLoading and this box disappears.
                CpErrorView(
                    modifier = Modifier.align(Alignment.Center),
                    onErrorClick = {
                        transactions.retry()
                    }
                )
            }
        }

        is LoadState.Loading -> {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(24.dp),
                contentAlignment = Alignment.TopStart
            ) {
                CpLoadingView(
                    modifier = Modifier.align(Alignment.Center),
                    color = colorResource(id = R.color.gray_02)
                )
            }
        }

        is LoadState.NotLoading -> {
            // The empty view appears only after a finished refresh with zero items, not while the
            // first page is still loading.
            if (transactions.itemCount <= 0) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(24.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    CpEmptyView(
                        modifier = Modifier.align(Alignment.Center)
                    )
                }
            }
        }

        else -> {
        }
    }

    // With zero items this list holds only the bottom spacer.
    LazyColumn {
        // Keys come from transaction ids so rows keep their identity when pages reload or shift.
        items(
            count = transactions.itemCount,
            key = { item ->
                transactions[item]?.id ?: ""
            }
        ) { index ->
            val m = transactions[index]!!
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // weight(1f) gives the text column the row's leftover width, keeping the amount at
                // the end.
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .padding(12.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // A blank description is skipped, leaving the date as the row's only line.
                    if (m.description.isNotEmpty()) {
                        Text(
                            text = m.description,
                            color = colorResource(id = R.color.gray_01),
                            fontSize = 16.sp
                        )
                    }
                    Text(
                        text = DateFormatter.format(m.createDate),
                        modifier = Modifier.padding(top = 4.dp),
                        color = colorResource(id = R.color.gray_04),
                        fontSize = 12.sp
                    )
                }
                Text(
                    modifier = Modifier
                        .align(Alignment.CenterVertically)
                        .padding(end = 12.dp),
                    text = buildString {
                        // Only positive amounts get a plus sign: 5 shows "+" then formatCount(5),
                        // while 0 has no added sign.
                        if (m.coins > 0) {
                            append("+")
                        }
                        append(formatCount(m.coins))
                    },
                    color = when {
                        // Positive amounts are green; zero and negative amounts share the gray.
                        m.coins > 0 -> {
                            colorResource(id = R.color.pbdgreen_04)
                        }

                        else -> {
                            colorResource(id = R.color.gray_04)
                        }
                    },
                    fontSize = 14.sp
                )
            }
            Divider(
                modifier = Modifier.padding(start = 12.dp),
                color = colorResource(id = R.color.gray_06),
                thickness = Dp.Hairline
            )
        }

        // Added after all transactions so the last row does not sit against the bottom edge.
        item(content = emptyItemContent)
    }
}

/** The space below the last transaction. */
private val emptyItemContent: @Composable LazyItemScope.() -> Unit = { Spacer(Modifier.height(24.dp)) }

/*
 * Renders the coin packs section inside a lazy list item: a heading, then a pack grid built by
 * CoinPackGridContent, which receives the engage state, purchase state, ad load flow and both
 * click callbacks. A processing flag is created here and passed to the grid.
 */
package unnamed

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.flow.StateFlow
import pdb.app.base.R
import pdb.app.repo.coin.CoinPack
import pdb.app.wording.R as WordingR

@Composable
fun LazyItemScope.CoinPacksSection(
    state: CoinsEngageState,
    coinPurchaseState: CoinInfoState?,
    adLoadState: StateFlow<LoadState>,
    onPackClick: (CoinPack) -> Unit,
    onProductClick: (ProductItem) -> Unit,
) {
    Text(
        text = stringResource(id = WordingR.string.coin_packs),
        modifier = Modifier
            .padding(start = 16.dp, top = 32.dp),
        color = colorResource(id = R.color.gray_01),
        fontSize = 20.sp,
        fontWeight = FontWeight.SemiBold
    )
    // The flag is remembered, so it survives recomposition; the grid gets the MutableState itself,
    // so it can both read and set it.
    val coinProcessing = remember { mutableStateOf(false) }

    // BoxWithConstraints exposes the measured constraints to its content, which the grid content
    // runs inside.
    BoxWithConstraints(
        modifier = Modifier
            .padding(horizontal = 16.dp, vertical = 12.dp)
    ) {
        CoinPackGridContent(
            state,
            coinPurchaseState,
            adLoadState,
            onPackClick,
            coinProcessing,
            onProductClick
        )
    }
}

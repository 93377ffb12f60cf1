/*
 * Click handler that always forwards the pack to onPackClick first, then sets isAdPackClick only
 * for "shortVideo" packs.
 */
package unnamed

import androidx.compose.runtime.MutableState
import pdb.app.repo.coin.CoinPack

class CoinPackClickAction(
    private val onPackClick: (CoinPack) -> Unit,
    private val pack: CoinPack,
    private val isAdPackClick: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        onPackClick(pack)
        if (pack.type == "shortVideo") {
            isAdPackClick.value = true
        }
    }
}

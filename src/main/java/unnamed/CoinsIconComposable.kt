/*
 * Composable icon body that shows a coin image and uses the premium banner count from the user
 * context as its text.
 */
package unnamed

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import pdb.app.common.UserContext

class CoinsIconComposable(
    private val userContext: UserContext
) : Function3<BoxScope, Composer, Int, Unit> {
    @Composable
    override fun invoke(
        scopeSettingActionCell: BoxScope,
        composer: Composer,
        i: Int
    ) {
        // Collecting the state here makes this composable recompose when the banner count changes,
        // so the shown number stays current.
        val premiumBannerState by userContext.premiumBannerState.collectAsState()
        CoinText(
            imageUrl = "https://static1.assets.example/app_static/purchase_product_coin.png",
            text = premiumBannerState.count.toString()
        )
    }
}

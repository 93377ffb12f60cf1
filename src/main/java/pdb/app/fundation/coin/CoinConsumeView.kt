/*
 * A Compose-backed view renders the coin consume UI from a StateFlow and passes the host-assigned
 * click callbacks down to CoinConsumeContent.
 */
package pdb.app.fundation.coin

import android.content.Context
import android.util.AttributeSet
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import kotlinx.coroutines.flow.StateFlow
import pdb.app.compose.WrapperComposeView

class CoinConsumeView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    private val coinInfo: StateFlow<CoinConsumeState?>,
) : WrapperComposeView(context, attrs, defStyleAttr) {
    /**
     * The callbacks are read during composition, so they should be set before the view is
     * composed. A null callback is passed on as null.
     */
    var onSyncClick: (() -> Unit)? = null
    var onByCoinClick: ((Boolean) -> Unit)? = null
    var onByPremiumClick: ((route: String?) -> Unit)? = null
    var onCancelClick: (() -> Unit)? = null

    @Composable
    override fun Content() {
        // Nothing is drawn while the state is null. collectAsState recomposes on each new
        // emission.
        val coinInfo = coinInfo.collectAsState().value ?: return
        CoinConsumeContent(
            coinInfo = coinInfo,
            onSyncClick = onSyncClick,
            onByCoinClick = onByCoinClick,
            onByPremium = onByPremiumClick,
            onCancelClick = onCancelClick,
        )
    }
}

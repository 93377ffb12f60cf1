/*
 * A Compose-backed view that renders CoinTransactionPage from a transactions state flow.
 */
package pdb.app.user.balance

import android.content.Context
import android.util.AttributeSet
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import pdb.app.compose.WrapperComposeView
import unnamed.CoinTransactionPage
import kotlinx.coroutines.flow.StateFlow
import unnamed.TransactionsInfo

class TransactionsView(
    context: Context,
    attributeSet: AttributeSet? = null,
    style: Int = 0,
    private val transactionsInfo: StateFlow<TransactionsInfo>,
) : WrapperComposeView(context, attributeSet, style) {
    @Composable
    override fun Content() {
        // A StateFlow always holds a value, so the current one shows at once and each new value
        // recomposes the page.
        CoinTransactionPage(transactionsInfo.collectAsState().value)
    }
}

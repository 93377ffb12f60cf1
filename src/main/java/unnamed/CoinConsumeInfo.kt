package unnamed

import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.ui.text.AnnotatedString
import pdb.app.network.CoinNotification

/**
 * The coin-consume sheet: the server's prompt for the paid action, the two action texts (pay with
 * coins, or go premium, null when premium is not offered), the user's coin balance and the coin
 * icon shown inline in the texts.
 */
data class CoinConsumeInfo(
    val coinNotification: CoinNotification?,
    val byCoinAction: AnnotatedString?,
    val byPremiumAction: AnnotatedString?,
    val inlineContent: Map<String, InlineTextContent> = emptyMap(),
    val balanceCoins: Int = 0,
    val coinImageModel: Any? = null,
)

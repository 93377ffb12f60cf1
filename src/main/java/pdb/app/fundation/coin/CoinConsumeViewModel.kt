/*
 * Holds the state for a coin-spending prompt as a StateFlow of CoinConsumeInfo. The init block
 * keeps the user's coin balance and the coin icon link current for the model's lifetime.
 * consumeCoin reads the user configs once, picks the notification of the given type, and turns its
 * descriptions into styled text with an inline icon slot keyed "coin". Every write goes through
 * update, which swaps in a whole new value. Two small Flow wrappers map each UserConfigs emission
 * to the icon link or to the matching notification.
 */
package pdb.app.fundation.coin

import androidx.annotation.ColorRes
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.launch
import coil.compose.AsyncImage
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.take
import pdb.app.base.R
import pdb.app.base.toast.AppToast
import pdb.app.base.toast.showErrorMessage
import pdb.app.base.ui.BaseViewModel
import pdb.app.common.UserContext
import pdb.app.network.CoinNotification
import pdb.app.network.UserConfigs
import unnamed.ApiProvider
import unnamed.CoinConsumeInfo
import unnamed.CoinService
import unnamed.getApp
import unnamed.getColorCompat

class CoinConsumeViewModel : BaseViewModel() {

    private val service by lazy { ApiProvider.provider().create(CoinService::class.java) }

    /**
     * Starts with no notification and empty coin text, so collectors have a value before any
     * configs arrive.
     */
    private val mutableState = MutableStateFlow(
        CoinConsumeInfo(coinNotification = null, byCoinAction = AnnotatedString(""), byPremiumAction = null)
    )
    /**
     * Callers see the state as a read-only StateFlow, while this class writes it through update.
     */
    fun coinState(): StateFlow<CoinConsumeInfo> = mutableState

    init {
        launch {
            val userContext = UserContext.getOrRestoreContext()
            // distinctUntilChanged drops repeated icon links when configs refresh with the same
            // link. combine emits only once both the link and the balance have a value, then again
            // on each change. Each pair is written into the state.
            CoinIconFlow(userContext.userConfigState)
                .distinctUntilChanged()
                .combine(UserContext.getOrRestoreContext().coinBalanceState) { coinIconLink, userCoin ->
                    coinIconLink to userCoin
                }
                .collectLatest { (link, userCoin) ->
                    update { it.copy(balanceCoins = userCoin.amount, coinImageModel = link) }
                }
        }
    }

    /**
     * type selects which notification to show. showPremium decides whether the premium text is
     * built.
     */
    fun consumeCoin(type: String, showPremium: Boolean) {
        launch {

            val userContext = UserContext.getOrRestoreContext()

            // take(1) reads the current configs once and then stops, so later config changes do
            // not rebuild this text.
            NotificationTypeFlow(userContext.userConfigState, type)
                .take(1)
                .collectLatest { coinNotification ->
                    if (coinNotification == null) {
                        // No notification of this type exists, so a toast is shown and the state
                        // is left unchanged.
                        AppToast.showErrorMessage(
                            getApp().getString(pdb.app.wording.R.string.default_app_not_compatible_toast)
                        )
                    } else {
                        // Matches brace-enclosed text with no nested braces, such as "{5 coins}",
                        // capturing the inside.
                        val regex = "\\{([^{}]+)\\}".toRegex()
                        update { current ->
                            current.copy(
                                coinNotification = coinNotification,
                                byCoinAction = coinNotification.consume?.description?.let { message ->
                                    message.highlight(R.color.orange_04, regex, true)
                                },
                                byPremiumAction = if (showPremium) {
                                    // The premium text gets no coin icon, unlike the coin action.
                                    coinNotification.goPremium?.description?.let { message ->
                                        message.highlight(R.color.premium_main, regex, false)
                                    }
                                } else null,
                                inlineContent = mapOf(
                                    "coin" to InlineTextContent(
                                        Placeholder(
                                            width = 20.sp,
                                            height = 20.sp,
                                            placeholderVerticalAlign = PlaceholderVerticalAlign.Center,
                                        )
                                    ) {
                                        // Reads the icon model from the latest state, so later icon
                                        // changes reach this closure.
                                        AsyncImage(
                                            model = mutableState.collectAsState().value.coinImageModel,
                                            contentDescription = "coin",
                                            modifier = Modifier.requiredSize(20.dp)
                                        )
                                    }
                                )
                            )
                        }
                    }
                }
        }
        // This call does not wait for the coroutine above, so the config refresh and the one-shot
        // read are not ordered against each other.
        markConsumed()
    }

    fun markConsumed() {
        launch {
            val userContext = UserContext.getOrRestoreContext()
            userContext.refreshConfigs(true)
        }
    }

    private fun update(block: (CoinConsumeInfo) -> CoinConsumeInfo) {
        // Applies block to the current value and stores the result as the new state.
        mutableState.value = block(mutableState.value)
    }


    // Replaces the braces with spaces and colors the text that was enclosed in them.
    private fun String.highlight(
        @ColorRes color: Int,
        regex: Regex,
        isIncludeCoinIcon: Boolean
    ): AnnotatedString {
        // Match ranges come from the original string. The next step swaps each brace for one
        // space, so the length stays the same and the ranges still line up. For example, in "Use
        // {5} coins" the match covers 4..6. The text becomes "Use  5  coins", and the style spans
        // 5 until 6 (end exclusive), covering just "5".
        val listResult = regex.findAll(this).toList()
        return buildAnnotatedString {
            append(replace("[{}]".toRegex(), " "))
            val androidColor = getApp().getColorCompat(color)
            listResult.forEach {
                addStyle(
                    SpanStyle(
                        color = Color(androidColor),
                        fontWeight = FontWeight.SemiBold
                    ),
                    it.range.first + 1,
                    it.range.last
                )
            }
            // The "coin" id must match the inlineContent key set in consumeCoin, or no icon is
            // drawn.
            if (isIncludeCoinIcon) {
                append(" ")
                appendInlineContent("coin")
            }
        }
    }

    private class CoinIconFlow(private val upStream: Flow<UserConfigs>) : Flow<String?> {
        override suspend fun collect(collector: FlowCollector<String?>) {
            upStream.collect {
                // Emits null when the configs have no urlConfig.
                collector.emit(it.urlConfig?.coinIconLink)
            }
        }
    }

    private class NotificationTypeFlow(
        private val upStream: Flow<UserConfigs>,
        private val type: String
    ) : Flow<CoinNotification?> {
        override suspend fun collect(collector: FlowCollector<CoinNotification?>) {
            upStream.collect {
                // A missing list counts as empty and yields null. If several entries share the
                // type, the last one wins.
                collector.emit((it.coinNotification ?: emptyList()).findLast {
                    it.type == type
                })
            }
        }
    }
}

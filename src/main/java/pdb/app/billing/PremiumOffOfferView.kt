/*
 * Shows a limited-time discount offer inside a Compose-hosting view: a countdown headline, a
 * discount sentence with highlighted parts, three fixed benefit lines, a purchase button showing
 * the struck-through original price, and a transparent dismiss button. The host pushes data
 * through the `state` flow and sets the three callbacks; the `Content` override collects the flow
 * and draws nothing while it holds null. The countdown deadline and its ticking coroutine are
 * created once, the first time a non-null state is composed. Later state values change the texts
 * but do not restart the timer.
 */
package pdb.app.billing

import android.content.Context
import android.util.AttributeSet
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.isActive

import pdb.app.compose.WrapperComposeView
import pdb.app.wording.R

import unnamed.Assets
import unnamed.DateFormatter
import unnamed.ErrorHandler

class PremiumOffOfferView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : WrapperComposeView(context, attrs, defStyleAttr) {

    /**
     * Each new value emitted here recomposes `Content`. Null hides the whole offer. `countDownSec`
     * is read only on the first non-null composition, so a later value with a different duration
     * leaves the running countdown unchanged.
     */
    val state = MutableStateFlow<PremiumOffOfferState?>(null)

    /**
     * A null callback makes the matching button do nothing when tapped.
     */
    var onPremiumClick: (() -> Unit)? = null
    var onMissOutClick: (() -> Unit)? = null
    /**
     * Invoked at most once per run of the countdown effect, on the main coroutine that Compose
     * uses for `LaunchedEffect`.
     */
    var onCountDownEnd: (() -> Unit)? = null

    @Composable
    override fun Content() {
        val state by this.state.collectAsState()
        // The early return sits before the `remember` calls, so the deadline and the label state
        // are first created on the composition where the state becomes non-null.
        val state2 = state ?: return
        // Example: with `countDownSec` 90 and a current time of T ms, the deadline is T + 90000.
        // `remember` has no key, so this deadline stays fixed across recompositions.
        val countDownEndTime = remember { System.currentTimeMillis() + state2.countDownSec * 1000L }
        val countDown = remember { mutableStateOf("") }
        // The constant key starts the effect once when this part enters composition and never
        // restarts it on recomposition. Leaving composition cancels it, and `isActive` then ends
        // the loop.
        LaunchedEffect(key1 = "countDown") {
            // Ticks once per second; once the time has run out, waits one more tick and notifies.
            while (isActive) {
                // Long division truncates toward zero, so any remaining time between -999 ms and
                // 999 ms gives 0. Example: 1500 ms gives 1, -500 ms gives 0, and -1500 ms gives
                // -1. The value becomes negative only once the deadline is at least a full second
                // past.
                val sec = (countDownEndTime - System.currentTimeMillis()) / 1000
                // The formatter receives that negative value too, and it is shown for the tick
                // before the callback.
                countDown.value = DateFormatter.formatTimeCountDown(sec)
                delay(1000)
                // The check runs after the label update and the delay, so the callback comes about
                // two seconds after the first negative reading.
                if (sec < 0) {
                    delay(1000)
                    // The `break` stops the loop right after the callback, so it cannot fire twice
                    // from one effect run.
                    onCountDownEnd?.invoke()
                    break
                }
            }
        }


        Column {
            // The weighted spacer takes all spare height, which pushes the card to the bottom of
            // the view.
            Spacer(modifier = Modifier.weight(1f))
            Card(
                modifier = Modifier.padding(start = 32.dp, end = 32.dp, bottom = 12.dp),
                colors = CardDefaults.cardColors(containerColor = colorResource(id = pdb.app.base.R.color.content_bg)),
                shape = RoundedCornerShape(16.dp)
            ) {
                // The formatted countdown string is inserted into the headline and updates on
                // every tick, because `countDown` is snapshot state.
                Text(
                    text = stringResource(
                        R.string.premium_offer_off_end_in_x,
                        countDown.value
                    ),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.SemiBold,
                    textAlign = TextAlign.Center,
                    color = colorResource(id = pdb.app.base.R.color.orange_premium),
                    modifier = Modifier
                        .padding(top = 24.dp, start = 24.dp, end = 24.dp, bottom = 0.dp)
                        .fillMaxWidth(),
                    letterSpacing = 0.48.sp,
                )

                // This phrase is both a format argument of the sentence and the search key for its
                // highlight, so both must be the same resolved string.
                val additional70Off = stringResource(id = R.string.premium_offer_off_18x)
                val content = buildAnnotatedString {
                    val contentText = stringResource(
                        id = R.string.premium_offer_off_content,
                        state2.offPercentInt.toString() + "%",
                        state2.titlePeriod,
                        additional70Off
                    )
                    // The plain text is appended before any styling, so the sentence still appears
                    // even if the styling block below fails.
                    append(contentText)
                    // Any exception from finding or styling a segment is passed to
                    // `ErrorHandler.report`. Styles added before the failure stay, and the rest
                    // are skipped.
                    runCatching {
                        // Only the first match of the percent text is styled. Example: with
                        // `offPercentInt` 50, the search key is "50%". If it starts at index 4,
                        // the 32sp style covers indices 4 to 7.
                        val discountStart = contentText.indexOf(state2.offPercentInt.toString() + "%")
                        val segmentDiscount = SpanStyle(
                            color = colorResource(id = pdb.app.base.R.color.premium_main),
                            fontSize = 32.sp,
                            fontWeight = FontWeight.SemiBold
                        )
                        addStyle(
                            segmentDiscount,
                            discountStart,
                            discountStart + (state2.offPercentInt.toString() + "%").length
                        )
                        // A failed search returns -1, which gives this style a range that starts
                        // before the text.
                        val additional70OffStart = contentText.indexOf(additional70Off)
                        val appWillStartFrom =
                            SpanStyle(
                                color = colorResource(id = pdb.app.base.R.color.premium_main),
                                fontSize = 22.sp,
                                fontWeight = FontWeight.SemiBold
                            )
                        addStyle(
                            appWillStartFrom,
                            additional70OffStart,
                            additional70OffStart + additional70Off.length
                        )
                    }.exceptionOrNull()?.let { ErrorHandler.report(it) }
                }
                Text(
                    text = content,
                    fontSize = 20.sp,
                    color = colorResource(id = pdb.app.base.R.color.gray_01),
                    fontWeight = FontWeight.SemiBold,
                    modifier = Modifier
                        .padding(top = 12.dp, start = 24.dp, end = 24.dp, bottom = 8.dp)
                        .fillMaxWidth()
                )

                // The three benefit lines are fixed resources, each drawn as one checked row in
                // list order.
                listOf(
                    stringResource(id = R.string.premium_offer_off_item_one),
                    stringResource(id = R.string.premium_offer_off_item_two),
                    stringResource(id = R.string.premium_offer_off_item_three)
                ).forEach { s ->
                    PremiumItem(s)
                }

                // The Box gives the button an aligned, padded slot of full width below the benefit
                // list.
                Box(
                    modifier = Modifier
                        .padding(
                            start = 24.dp,
                            end = 24.dp,
                            top = 28.dp,
                            bottom = 0.dp
                        ),
                ) {
                    Button(
                        onClick = {
                            onPremiumClick?.invoke()
                        },
                        modifier = Modifier
                            .defaultMinSize(minWidth = 48.dp)
                            .align(Alignment.TopCenter)
                            .fillMaxWidth(),
                        colors = ButtonDefaults.textButtonColors(
                            containerColor = colorResource(id = pdb.app.base.R.color.gray_01),
                            disabledContainerColor = colorResource(id = pdb.app.base.R.color.gray_01)
                                .copy(alpha = 0.5f)
                        ),
                        shape = RoundedCornerShape(24.dp),
                        contentPadding = PaddingValues(0.dp)
                    ) {
                        // The label is built from the period, the original price and the offer
                        // price, and the original price is then located inside it so it can be
                        // struck through.
                        val discountTodayPrice =
                            buildAnnotatedString {
                                val priceText = stringResource(
                                    id = R.string.premium_offer_off_get_price,
                                    state2.period,
                                    state2.originalPrice,
                                    state2.offPrice
                                )
                                append(priceText)
                                try {
                                    // Only the first occurrence is marked. Example: if
                                    // `originalPrice` is 5 characters long and starts at index 10,
                                    // the line-through covers indices 10 to 15.
                                    val at = priceText.indexOf(state2.originalPrice)
                                    val segmentDiscount = SpanStyle(
                                        textDecoration = TextDecoration.LineThrough,
                                        fontWeight = FontWeight.Normal,
                                    )
                                    addStyle(
                                        segmentDiscount,
                                        at,
                                        at + state2.originalPrice.length
                                    )
                                } catch (_: Throwable) {
                                    // Without the strike-through the price is still shown as plain text.
                                }
                            }
                        // Inside the Button's row scope, the text is centered vertically. The two
                        // padding modifiers together give it 24dp on the sides and 13dp above and
                        // below.
                        Text(
                            text = discountTodayPrice,
                            fontSize = 16.sp,
                            color = colorResource(id = pdb.app.base.R.color.content_bg),
                            modifier = Modifier
                                .align(Alignment.CenterVertically)
                                .padding(horizontal = 24.dp)
                                .padding(vertical = 13.dp),
                            fontWeight = FontWeight.SemiBold
                        )
                    }
                }


                // This is a transparent button whose whole content slot comes from
                // `Assets.missOutLabel`. Its tap goes to `onMissOutClick`.
                Button(
                    onClick = {
                        onMissOutClick?.invoke()
                    },
                    modifier = Modifier
                        .padding(bottom = 12.dp)
                        .defaultMinSize(minWidth = 48.dp)
                        .fillMaxWidth(),
                    colors = ButtonDefaults.textButtonColors(
                        containerColor = Color.Transparent
                    ),
                    shape = RoundedCornerShape(24.dp),
                    contentPadding = PaddingValues(0.dp),
                    content = Assets.missOutLabel
                )
            }
            // The padding modifier gives this spacer the height of the navigation bar inset, which
            // keeps the card above the system navigation bar.
            Spacer(modifier = Modifier.navigationBarsPadding())
        }

    }

    /**
     * Draws one benefit row: a 24dp check icon tinted with the premium color, followed by the
     * text. The 5.5dp top padding sets the spacing between consecutive rows.
     */
    @Composable
    fun PremiumItem(text: String) {
        Row(
            modifier = Modifier
                .padding(start = 24.dp, end = 24.dp, top = 5.5.dp, bottom = 0.dp),
            verticalAlignment = Alignment.Top
        ) {
            Icon(
                imageVector = ImageVector.vectorResource(id = pdb.app.base.R.drawable.ic_chekced),
                contentDescription = "CheckOpt",
                modifier = Modifier
                    .size(24.dp),
                tint = colorResource(id = pdb.app.base.R.color.premium_main)
            )
            Text(
                text = text,
                fontSize = 16.sp,
                color = colorResource(id = pdb.app.base.R.color.gray_01),
                letterSpacing = 0.48.sp,
                modifier = Modifier.padding(horizontal = 4.dp)
            )
        }
    }


}

/*
 * Shows a limited-time premium discount offer as an Android view whose body is Compose UI. Callers
 * push a PremiumOffOfferState into state. While it is null nothing is drawn. Once it is set,
 * Content lays out a bottom-anchored card with a highlighted discount title, four feature lines,
 * the discounted price, a ticking countdown and two buttons, and a looping gift animation sits
 * over the card's top edge. User choices and the countdown's expiry leave the view only through
 * the three nullable callbacks. These are read only when they fire, so they may be assigned before
 * or after state is set.
 */
package pdb.app.billing

import android.content.Context
import android.util.AttributeSet
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import coil.compose.AsyncImage
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.LottieConstants
import com.airbnb.lottie.compose.rememberLottieComposition
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.isActive
import pdb.app.compose.WrapperComposeView
import pdb.app.wording.R as WordingR
import pdb.app.base.R
import unnamed.DateFormatter
import unnamed.PremiumItemText
import unnamed.report

class PremiumOffOfferViewV2 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : WrapperComposeView(context, attrs, defStyleAttr) {
    /**
     * Single input for the UI: Content collects it, so each new value recomposes the view. While
     * it stays non-null, only the countDownSec seen at first composition sets the deadline,
     * because the deadline is remembered without a key; offPercentInt, offPrice and period follow
     * every emission.
     */
    val state = MutableStateFlow<PremiumOffOfferState?>(null)

    /**
     * Invoked by the pink offer button's click; while null, the click does nothing.
     */
    var onPremiumClick: (() -> Unit)? = null
    /**
     * Invoked at most once per run of the countdown effect, from its coroutine, after the loop
     * sees the deadline passed.
     */
    var onCountDownEnd: (() -> Unit)? = null
    /**
     * Invoked by the transparent miss-out button under the offer button.
     */
    var onMissOutClick: (() -> Unit)? = null

    @Composable
    override fun Content() {
        // Returns before any remember or effect call while state is null, so no countdown runs and
        // nothing is laid out until a state arrives.
        val s = state.collectAsState().value ?: return
        // Absolute deadline in epoch milliseconds. For example, countDownSec = 90 at now = T gives
        // T + 90000. Measuring against a fixed deadline rather than counting ticks keeps the shown
        // value correct even though each delay lasts slightly more than a second.
        val time = remember {
            System.currentTimeMillis() + s.countDownSec * 1000L
        }
        val countDownText = remember {
            mutableStateOf("")
        }
        // Ticks once a second; onCountDownEnd fires one extra second after the remaining time turns negative.
        LaunchedEffect("countDown") {
            // The constant key starts this loop once and keeps it across recompositions; isActive
            // and the cancellable delay end it when the content leaves composition.
            while (isActive) {
                // Long division truncates toward zero, so this goes negative only once the
                // deadline is a full second past. With countDownSec = 2, the ticks read about 1999
                // ms → 1, 999 → 0, -1 → 0 again, then -1001 → -1.
                val seconds = (time - System.currentTimeMillis()) / 1000
                // Writes the state read by the ends-in text, so that text recomposes each tick;
                // formatCountDown also receives the final negative value once.
                countDownText.value = DateFormatter.formatCountDown(seconds)
                delay(1000L)
                // Checked after the delay, so the negative value stays on screen for a second
                // before the extra wait, and break ensures the callback runs only once.
                if (seconds < 0) {
                    delay(1000L)
                    onCountDownEnd?.invoke()
                    break
                }
            }
        }
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // The weighted spacer absorbs the free height, which pushes the card and animation to
            // the bottom of the view when its height is bounded.
            Spacer(modifier = Modifier.weight(1f))
            Box {
                // The 60 dp top padding starts the card halfway down the 120 dp animation, so the
                // animation straddles the card's upper edge.
                Card(
                    Modifier.padding(start = 16.dp, end = 16.dp, top = 60.dp, bottom = 12.dp),
                    shape = RoundedCornerShape(16.dp),
                    colors = CardDefaults.cardColors(containerColor = colorResource(R.color.content_bg))
                ) {
                    Box {
                        // Its 60 dp top padding leaves room for the lower half of the gift
                        // animation that overlaps the card.
                        Column(
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start,
                            modifier = Modifier
                                .padding(top = 60.dp)
                        ) {
                            // The percentage is formatted on its own first, so that the exact same
                            // string can be found inside the title for styling; for example,
                            // offPercentInt = 30 passes "30%".
                            val highlightText = stringResource(
                                WordingR.string.premium_offer_x_off,
                                "${s.offPercentInt}%",
                            )
                            val titleText = stringResource(
                                WordingR.string.premium_offer_off_title,
                                highlightText
                            )
                            Text(
                                text = AnnotatedString.Builder().apply {
                                    append(titleText)
                                    // If the title lacks highlightText, require throws and the
                                    // failure is passed to report(); the title still shows, just
                                    // without the pink 32 sp span. Otherwise the span covers
                                    // [indexOf, indexOf + length): a match at 4 of length 7 styles
                                    // characters 4 through 10.
                                    runCatching {
                                        val indexOf = titleText.indexOf(highlightText)
                                        require(indexOf >= 0)
                                        addStyle(
                                            SpanStyle(
                                                color = colorResource(R.color.viva_bright_pink),
                                                fontSize = 32.sp,
                                                fontWeight = FontWeight.W600
                                            ), indexOf, indexOf + highlightText.length
                                        )
                                    }.exceptionOrNull()?.report()
                                }.toAnnotatedString(),
                                modifier = Modifier
                                    .padding(start = 24.dp, end = 24.dp, top = 12.dp, bottom = 16.dp)
                                    .fillMaxWidth(),
                                color = colorResource(R.color.gray_01),
                                textAlign = TextAlign.Center,
                                fontSize = 24.sp,
                                fontWeight = FontWeight.W600,
                            )
                            Column(
                                verticalArrangement = Arrangement.spacedBy(24.dp),
                                horizontalAlignment = Alignment.Start,
                                modifier = Modifier
                                    .padding(start = 24.dp, end = 24.dp, top = 12.dp)
                                    .align(Alignment.CenterHorizontally)
                            ) {
                                // PremiumItemText draws the four feature lines in this fixed
                                // order, 24 dp apart.
                                listOf(
                                    stringResource(WordingR.string.premium_offer_off_item_unlock_all),
                                    stringResource(WordingR.string.premium_offer_off_item_visitor),
                                    stringResource(WordingR.string.premium_offer_off_item_coins),
                                    stringResource(WordingR.string.premium_offer_off_item_ads),
                                ).forEach { text ->
                                    PremiumItemText(text)
                                }
                            }
                            // The builder holds one unstyled append, so this is plain text;
                            // offPrice and period are passed as the format arguments in that
                            // order.
                            Text(
                                text = AnnotatedString.Builder().apply {
                                    append(
                                        stringResource(
                                            WordingR.string.premium_offer_off_get_price_v2,
                                            s.offPrice,
                                            s.period,
                                        )
                                    )
                                }.toAnnotatedString(),
                                modifier = Modifier
                                    .align(Alignment.CenterHorizontally)
                                    .padding(start = 24.dp, end = 24.dp, top = 41.dp, bottom = 8.dp),
                                color = colorResource(R.color.gray_02),
                                textAlign = TextAlign.Center,
                                fontSize = 14.sp,
                                fontWeight = FontWeight.W400,
                            )
                            // Reads countDownText.value, so this text recomposes on every tick of
                            // the loop above.
                            Text(
                                text = stringResource(WordingR.string.premium_offer_off_end_in_x, countDownText.value),
                                modifier = Modifier
                                    .align(Alignment.CenterHorizontally)
                                    .padding(start = 24.dp, end = 24.dp, bottom = 8.dp),
                                color = colorResource(R.color.viva_bright_pink),
                                textAlign = TextAlign.Center,
                                fontSize = 14.sp,
                                fontWeight = FontWeight.W600,
                            )
                            // This Box adds a 24 dp side inset that the miss-out button below
                            // lacks, so the offer button is narrower than the card while the
                            // miss-out button spans its full width.
                            Box(modifier = Modifier.padding(start = 24.dp, end = 24.dp)) {
                                Button(
                                    onClick = {
                                        onPremiumClick?.invoke()
                                    },
                                    modifier = Modifier
                                        .defaultMinSize(minWidth = 48.dp)
                                        .align(Alignment.TopCenter)
                                        .fillMaxWidth(),
                                    shape = RoundedCornerShape(24.dp),
                                    colors = ButtonDefaults.textButtonColors(
                                        containerColor = colorResource(R.color.viva_bright_pink),
                                        disabledContainerColor = colorResource(R.color.viva_bright_pink).copy(alpha = 0.5f),
                                    ),
                                    contentPadding = PaddingValues(0.dp),
                                ) {
                                    Text(
                                        text = stringResource(WordingR.string.limited_offer),
                                        fontSize = 16.sp,
                                        fontWeight = FontWeight.W600,
                                        color = colorResource(R.color.white)
                                    )
                                }
                            }
                            // The transparent container makes this read as a text link under the
                            // main call to action.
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
                            ) {
                                Text(
                                    text = stringResource(WordingR.string.miss_out),
                                    fontSize = 12.sp,
                                    fontWeight = FontWeight.W400,
                                    color = colorResource(R.color.gray_03)
                                )
                            }
                        }
                        // Placed after the Column in the Box but with a lower zIndex, so it draws
                        // behind the Column's top 240 dp. The fixed 343 × 240 dp size is cropped to fill.
                        AsyncImage(
                            model = pdb.app.billing.R.drawable.bg_offer,
                            contentDescription = "offer bg",
                            modifier = Modifier
                                .width(width = 343.dp)
                                .height(height = 240.dp)
                                .align(Alignment.TopCenter)
                                .zIndex(-1f),
                            contentScale = ContentScale.Crop
                        )
                    }
                }
                // Loads the animation from the app's assets. Until loading finishes the
                // composition is null and LottieAnimation draws nothing; after that it loops
                // forever.
                val composition by rememberLottieComposition(LottieCompositionSpec.Asset("premium_gift.json"))
                // Declared after the Card in the same Box, so it draws over the card; CircleShape
                // clips the 120 dp square to a circle.
                LottieAnimation(
                    composition,
                    modifier = Modifier
                        .width(120.dp)
                        .height(120.dp)
                        .clip(CircleShape)
                        .align(
                            Alignment.TopCenter
                        ),
                    iterations = LottieConstants.IterateForever
                )
            }
            // Its height equals the bottom navigation bar inset, which keeps the card's buttons
            // above the system bar.
            Spacer(Modifier.navigationBarsPadding())
        }
    }
}

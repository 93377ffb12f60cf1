/*
 * Draws a full-screen discounted premium offer with a live countdown, and reports when that
 * countdown has run out. A deadline fixed at first composition drives a coroutine that writes a
 * formatted remaining-time string into state once per second; the bottom panel reads that state
 * and recomposes to show it. When a style state is given, it supplies the accent color, the
 * animation URL, the title and the feature list; otherwise bundled resources and the offer state's
 * percentage, price and period fill them in. The purchase, close and countdown-end callbacks are
 * optional, and a null one is simply skipped.
 */
package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.LottieConstants
import com.airbnb.lottie.compose.rememberLottieComposition
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import pdb.app.billing.PremiumOffOfferState
import pdb.app.billing.R
import pdb.app.base.R as BaseR
import pdb.app.wording.R as WordingR

@Composable
fun PremiumOffOfferScreen(
    state: PremiumOffOfferState,
    styleState: PremiumOfferStyleState? = null,
    onPremiumClick: (() -> Unit)? = null,
    onCountDownEnd: (() -> Unit)? = null,
    onRequestClose: (() -> Unit)? = null
) {
    // The deadline is computed once and remembered, so recomposition does not push it back; for
    // example, countDownSec 90 read at time T gives T + 90000 ms. A later change to
    // state.countDownSec does not move it.
    val time = remember {
        System.currentTimeMillis() + state.countDownSec * 1000L
    }
    // Starts empty, so the end-in line shows an empty value until the effect's first pass fills
    // it.
    val countDown = remember { mutableStateOf("") }
    // The constant key launches the effect once for as long as the screen stays in composition;
    // leaving composition cancels it, and a pending delay then ends the coroutine before
    // onCountDownEnd can run.
    LaunchedEffect("countDown") {
        // Refreshes the countdown every second; once it has passed zero, waits one more second and reports the end.
        var secondsLeft: Long
        do {
            if (!isActive) {
                return@LaunchedEffect
            }
            // Integer division truncates toward zero, so 1.5 s left gives 1 and -0.5 s gives 0; a
            // value of 0 still passes the loop check, so the loop exits only after a negative
            // value has been formatted and shown.
            secondsLeft = (time - System.currentTimeMillis()) / 1000L
            countDown.value = DateFormatter.formatCountDown(secondsLeft)
            delay(1000L)
        } while (secondsLeft >= 0L)
        delay(1000L)
        // The effect keeps the callback captured when it launched, because its key never changes.
        if (onCountDownEnd != null) {
            onCountDownEnd()
        }
    }
    Box(
        Modifier
            .fillMaxSize()
            .background(colorResource(BaseR.color.content_bg))
    ) {
        Image(
            painterResource(R.drawable.bg_offer),
            "offer bg",
            Modifier.fillMaxWidth().align(Alignment.TopCenter),
            contentScale = ContentScale.FillWidth
        )
        // This accent color is shared by the title highlight, the feature items, the countdown
        // line and the button background.
        val color = styleState?.color ?: colorResource(BaseR.color.solid_viva_darkgolden)
        val scrollState = rememberScrollState()
        Column(Modifier.verticalScroll(scrollState)) {
            // Leaves room above the content for the close button, which is 44 dp tall and placed
            // below the same top inset converted from pixels.
            Spacer(
                Modifier.size(44.dp + pxToDp(PullDimens.topInset()))
            )
            // With a URL, the animation is loaded from that address and cached under the URL as
            // key; without one, the bundled gift asset is used. Both play in a looping 120 dp
            // circle.
            val imageUrl = styleState?.imageUrl
            imageUrl?.let {
                val composition by rememberLottieComposition(LottieCompositionSpec.Url(it), cacheKey = it)
                LottieAnimation(
                    composition,
                    modifier = Modifier.width(120.dp).height(120.dp).clip(CircleShape).align(Alignment.CenterHorizontally),
                    iterations = LottieConstants.IterateForever,
                    contentScale = ContentScale.Crop
                )
            } ?: run {
                val composition2 by rememberLottieComposition(LottieCompositionSpec.Asset("premium_gift.json"))
                LottieAnimation(
                    composition2,
                    modifier = Modifier.width(120.dp).height(120.dp).clip(CircleShape).align(Alignment.CenterHorizontally),
                    iterations = LottieConstants.IterateForever,
                    contentScale = ContentScale.Crop
                )
            }
            // A title from the style state is used as given. The fallback inserts the formatted
            // x-off phrase into the title string and then restyles that phrase by finding where it
            // occurs. If it is not found, indexOf returns -1; any exception from addStyle is
            // logged, and the plain title is kept.
            val annotatedString = styleState?.title ?: buildAnnotatedString {
                val format = stringResource(WordingR.string.premium_offer_x_off, "${state.offPercentInt}%")
                val titleText = stringResource(WordingR.string.premium_offer_off_title_v3, format)
                append(titleText)
                runCatching {
                    val indexOf = titleText.indexOf(format)
                    addStyle(
                        SpanStyle(color = color, fontSize = 32.sp, fontWeight = FontWeight.SemiBold),
                        indexOf,
                        format.length + indexOf
                    )
                }.exceptionOrNull()?.let { e ->
                    logException(e)
                }
            }
            // These color and size values apply to the whole title; the span added above overrides
            // them only for the highlighted phrase.
            Text(
                annotatedString,
                Modifier.padding(start = 32.dp, top = 32.dp, end = 32.dp).fillMaxWidth(),
                color = colorResource(BaseR.color.gray_01),
                fontSize = 32.sp,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center
            )
            Column(
                Modifier.padding(start = 24.dp, top = 32.dp, end = 24.dp).align(Alignment.CenterHorizontally),
                Arrangement.spacedBy(24.dp),
                Alignment.Start
            ) {
                // Feature strings from the style state replace the five default entries entirely;
                // an empty list shows no items.
                val features = styleState?.features ?: listOf(
                    stringResource(WordingR.string.premium_offer_off_item_advanced_search),
                    stringResource(WordingR.string.premium_offer_off_item_ads_free),
                    stringResource(WordingR.string.premium_offer_off_item_coins_v2),
                    stringResource(WordingR.string.premium_offer_off_item_unlock_all),
                    stringResource(WordingR.string.premium_offer_off_item_link_minded)
                )
                for (feature in features) {
                    PremiumOfferFeatureItem(feature, color)
                }
            }
            // The bottom panel overlays the scrolling column, so this 178 dp gap lets the last
            // feature scroll clear of it.
            Spacer(Modifier.size(178.dp))
        }
        // The close icon is drawn after the column, so it stays on top of scrolled content.
        // Because clickable comes before the inner padding, the whole 44 dp box is the touch
        // target, while the icon itself is 44 - 2 × 6 = 32 dp.
        Image(
            painter = painterResource(id = BaseR.drawable.ic_close_24),
            contentDescription = "close",
            colorFilter = ColorFilter.tint(
                color = colorResource(
                    id = BaseR.color.gray_04
                )
            ),
            contentScale = ContentScale.FillBounds,
            modifier = Modifier
                .padding(start = 6.dp, top = pxToDp(PullDimens.topInset()))
                .size(44.dp)
                .clickable {
                    onRequestClose?.invoke()
                }
                .padding(6.dp)
        )
        // Pinned to the bottom of the Box and drawn over the scroll content; it holds the price,
        // the countdown and the purchase button.
        Column(
            Modifier.align(Alignment.BottomCenter).fillMaxWidth(),
            Arrangement.Top,
            Alignment.Start
        ) {
            // The price line substitutes offPrice and then period into the wording string, in that
            // order.
            Text(
                buildAnnotatedString {
                    append(
                        stringResource(
                            WordingR.string.premium_offer_off_get_price_v2,
                            state.offPrice,
                            state.period
                        )
                    )
                },
                Modifier.align(Alignment.CenterHorizontally).padding(start = 24.dp, top = 41.dp, end = 24.dp, bottom = 8.dp),
                color = colorResource(BaseR.color.gray_02),
                fontSize = 14.sp,
                fontWeight = FontWeight.Normal,
                textAlign = TextAlign.Center
            )
            // Reads countDown.value, so this text recomposes each time the effect writes a new
            // string.
            Text(
                stringResource(WordingR.string.premium_offer_off_end_in_x, countDown.value),
                Modifier.align(Alignment.CenterHorizontally).padding(start = 24.dp, end = 24.dp, bottom = 8.dp),
                color = color,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center
            )
            Box(Modifier.padding(start = 24.dp, end = 24.dp, bottom = 16.dp)) {
                // Zero content padding and a 48 dp minimum width keep the label centred in a
                // full-width pill with 24 dp corners.
                Button(
                    onClick = {
                        onPremiumClick?.invoke()
                    },
                    modifier = Modifier.defaultMinSize(minWidth = 48.dp).align(Alignment.TopCenter).fillMaxWidth(),
                    shape = RoundedCornerShape(24.dp),
                    colors = ButtonDefaults.textButtonColors(
                        containerColor = color,
                        disabledContainerColor = color.copy(alpha = 0.5f)
                    ),
                    contentPadding = PaddingValues(0.dp)
                ) {
                    Text(stringResource(WordingR.string.premium_offer_off_button))
                }
            }
            // Adds bottom space equal to the navigation bar inset, which keeps the button above
            // the system navigation bar.
            Spacer(Modifier.navigationBarsPadding())
        }
    }
}

/*
 * Renders a premium upsell section with Jetpack Compose. PremiumBanner draws a section title and
 * hands the rest to PremiumBannerCard. The card has two states chosen by isPro: a looping Lottie
 * animation with a centered unlocked message, or a tappable card whose background image height
 * follows the measured height of the content column laid over it. In the second state, tapping the
 * card or its button logs the same analytics event and then calls onRequestGotoPremium. The button
 * label is built from the product's price when a product is given, and is a generic unlock string
 * otherwise.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.rememberLottieComposition
import com.airbnb.lottie.compose.rememberLottieRetrySignal
import pdb.app.base.R
import pdb.app.wording.R as WordingR

/**
 * Emits the title and the card as two siblings with no wrapping layout, so how they are placed
 * depends on the caller's parent layout, for example a Column stacking them.
 */
@Composable
fun PremiumBanner(
    product: Product?,
    title: String,
    titlePaddingStart: Dp = 12.dp,
    isPro: Boolean = false,
    bgCoverUrl: String?,
    onRequestGotoPremium: () -> Unit,
) {
    // The start inset comes from the caller (12dp by default), while the 32dp top gap is fixed.
    Text(
        modifier = Modifier.padding(start = titlePaddingStart, top = 32.dp),
        text = title,
        style = TextStyle(
            color = colorResource(R.color.gray_01),
            fontSize = 20.sp,
            lineHeight = 28.sp,
            fontWeight = FontWeight(600),
            letterSpacing = 0.4.sp,
        ),
    )
    // bgCoverUrl is a String? here but is passed into the card's Any? parameter, which hands it
    // unchanged to AsyncImage as its model.
    PremiumBannerCard(
        product = product,
        isPro = isPro,
        bgCoverUrl = bgCoverUrl,
        onRequestGotoPremium = onRequestGotoPremium,
    )
}

@Composable
fun PremiumBannerCard(
    product: Product?,
    isPro: Boolean = false,
    bgCoverUrl: Any?,
    onRequestGotoPremium: () -> Unit,
) {
    if (isPro) {
        // The retry signal is remembered across recompositions, so the onRetry lambda below
        // suspends on this same signal instance each time a load fails.
        val retrySignal = rememberLottieRetrySignal()

        // 加载Lottie动画
        val composition by rememberLottieComposition(
            spec = LottieCompositionSpec.Asset("premium_done.json"),
            cacheKey = "premium_done.json",
            onRetry = { _, _ ->
                retrySignal.awaitRetry()
                true
            },
        )

        Box(
            modifier = Modifier.fillMaxWidth(),
            contentAlignment = Alignment.TopStart
        ) {
            // Int.MAX_VALUE iterations makes the animation loop indefinitely. Until the
            // composition finishes loading it is null and nothing is drawn.
            LottieAnimation(
                composition = composition,
                iterations = Int.MAX_VALUE,
                contentScale = ContentScale.Crop,
                modifier = Modifier.fillMaxWidth(),
            )
            // Aligned to the center of the Box, this message overlays the animation.
            Text(
                modifier = Modifier
                    .align(Alignment.Center)
                    .padding(16.dp),
                text = stringResource(WordingR.string.you_have_unlocked_all_premium_features),
                style = TextStyle(
                    color = colorResource(id = R.color.premium_main),
                    fontSize = 20.sp,
                    lineHeight = 28.sp,
                    fontWeight = FontWeight(600),
                    textAlign = TextAlign.Center,
                    letterSpacing = 0.4.sp,
                )
            )
        }
    } else {
        // Height in pixels, kept across recompositions by remember. It starts from 158dp converted
        // with DensityUtils.dpToPx, so the background has a size before the content column has
        // been measured.
        var bannerHeight by remember {
            mutableStateOf(DensityUtils.dpToPx(158))
        }
        // Inside the Box, later children draw on top. The image is the bottom layer and the
        // Column, which holds the text and the button, lies over it.
        Box(
            modifier = Modifier.padding(top = 12.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            // 背景图
            AsyncImage(
                model = bgCoverUrl,
                modifier = Modifier
                    .height(DensityHelper.pxToDp(bannerHeight))
                    .clip(RoundedCornerShape(8.dp))
                    .background(Color(0xFF333333)),
                contentDescription = "offer bg",
                contentScale = ContentScale.Crop,
            )
            // 内容层
            Column(
                modifier = Modifier
                    .onSizeChanged {
                        // Each measured height of the Column is stored in state, which recomposes
                        // the image with that height converted back through DensityHelper.pxToDp.
                        // For example, if the Column measures 480 px, the image is given the
                        // height pxToDp(480), so the background tracks the content height.
                        bannerHeight = it.height
                    }
                    .clickable {
                        // The event is logged before the callback runs. The Button below repeats
                        // the same two steps for taps that land on it.
                        Analytics3.logEvent("mePremiumClick")
                        onRequestGotoPremium()
                    }
                    .border(0.5.dp, colorResource(R.color.gray_05), RoundedCornerShape(8.dp)),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // All three children share a 24dp start and a 96dp end padding, which keeps the
                // text and the button in the left part of the card.
                Text(
                    modifier = Modifier.padding(start = 24.dp, top = 24.dp, end = 96.dp),
                    text = stringResource(WordingR.string.premium),
                    style = TextStyle(
                        color = Color(0xF2FFFFFF),
                        fontSize = 20.sp,
                        lineHeight = 28.sp,
                        fontWeight = FontWeight(600),
                        letterSpacing = 0.4.sp,
                    )
                )
                Text(
                    modifier = Modifier.padding(start = 24.dp, top = 4.dp, end = 96.dp),
                    text = stringResource(WordingR.string.premium_unlock_features_desc),
                    style = TextStyle(
                        color = Color(0xFFFFFFFF),
                        fontSize = 12.sp,
                        lineHeight = 16.8.sp,
                        fontWeight = FontWeight(400),
                        letterSpacing = 0.24.sp,
                    )
                )
                // The Button handles its own clicks, so a tap on it runs its onClick rather than
                // the Column's clickable, and the event is logged once either way.
                Button(
                    modifier = Modifier
                        .padding(start = 24.dp, top = 16.dp, bottom = 24.dp, end = 96.dp)
                        .defaultMinSize(minHeight = 28.dp),
                    shape = CircleShape,
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color(0xF2FFFFFF),
                    ),
                    elevation = ButtonDefaults.buttonElevation(
                        defaultElevation = 1.dp
                    ),
                    contentPadding = PaddingValues(
                        horizontal = 16.dp,
                        vertical = 10.dp,
                    ),
                    onClick = {
                        Analytics3.logEvent("mePremiumClick")
                        onRequestGotoPremium()
                    },
                ) {
                    // With a null product, the label falls back to common_unlock_now. Otherwise
                    // beenProUser picks the renew pattern or the v2 pattern, and either pattern is
                    // formatted with the price string built below.
                    val priceText = product?.let {
                        stringResource(
                            if (it.beenProUser) {
                                WordingR.string.premium_unlock_price_pattern_renew
                            } else {
                                WordingR.string.premium_unlock_price_pattern_v2
                            },
                            buildString {
                                // Here the inner it is the currency symbol, which shadows the
                                // product, and it is appended only when it is non-null. For
                                // example, the symbol "$" followed by a priceForDays() value of
                                // 4.99 gives the argument "$4.99".
                                it.currencySymbol?.let { append(it) }
                                append(it.priceForDays())
                            },
                        )
                    } ?: stringResource(WordingR.string.common_unlock_now)
                    Text(
                        text = priceText,
                        style = TextStyle(
                            color = Color(0xE5000000),
                            fontSize = 12.sp,
                            lineHeight = 16.8.sp,
                            fontWeight = FontWeight(400),
                            letterSpacing = 0.24.sp,
                            textAlign = TextAlign.Center,
                        )
                    )
                }
            }
        }
    }
}

/*
 * Renders a full-screen flash sale offer from a FlashSaleState, taking its colors, title,
 * features, background image and countdown length from the sale data theme. A scrolling headline
 * area fills the space above a bottom block that holds the optional free-trial switch, the
 * optional plan list, the payment text, the continue button and the two legal links. A tap changes
 * nothing on screen by itself. The switch follows state.isFreeChecked and each plan follows its
 * own isSelected, so a selection appears only when the caller passes updated values back in. The
 * only local state is the countdown deadline and its ticking value, driven by a coroutine that
 * calls onCountDownEnd once time has run out.
 */
package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import pdb.app.base.R
import pdb.app.base.web.WebBrowserActivity
import pdb.app.billing.FlashSaleState
import pdb.app.billing.OfferPlanItem
import pdb.app.wording.R as Rs

/**
 * Flash sale purchase screen.
 *
 * @param state the flash sale state
 * @param premiumPlans the plans to offer, shown only when the state has plans
 * @param onPlanClick the on plan click callback
 * @param onContinueClick the on continue click callback
 * @param onRequestClose the on request close callback
 * @param onFreeSwitcherClick the on free switcher click callback
 * @param onCountDownEnd the on count down end callback
 */
@Composable
fun FlashSaleScreen(
    state: FlashSaleState,
    premiumPlans: List<OfferPlanItem>?,
    onPlanClick: (OfferPlanItem) -> Unit,
    onContinueClick: () -> Unit,
    onRequestClose: () -> Unit,
    onFreeSwitcherClick: () -> Unit,
    onCountDownEnd: (() -> Unit)? = null,
) {
    // Each theme color is converted once and reused across recompositions. The key is the raw rgba
    // value, so rgbaColor runs again only when that value changes.
    val fontColor = remember(state.saleData.theme.fontColor.rgba) {
        rgbaColor(state.saleData.theme.fontColor.rgba)
    }
    // Stays null when the theme gives no close icon color; the close Image at the end of the
    // screen then falls back to a resource color.
    val closeIconColor = remember(state.saleData.theme.closeIconColor?.rgba) {
        state.saleData.theme.closeIconColor?.rgba?.let { rgbaColor(it) }
    }
    val accentColor = remember(state.saleData.theme.accentColor.rgba) {
        rgbaColor(state.saleData.theme.accentColor.rgba)
    }
    val bgColor = remember(state.saleData.theme.backgroundColor.rgba) {
        rgbaColor(state.saleData.theme.backgroundColor.rgba)
    }
    // A Box stacks its children in order: the background image sits over the solid theme color,
    // the content column over the image, and the close icon, added last, over everything else.
    Box(modifier = Modifier
        .fillMaxSize()
        .background(bgColor), contentAlignment = Alignment.TopStart) {
        // Scaled to the full width and pinned to the top, so its height follows the image's aspect
        // ratio and the plain bgColor shows below it.
        AsyncImage(
            model = state.saleData.theme.backgroundImage,
            contentDescription = "offer bg",
            modifier = Modifier
                .fillMaxWidth()
                .align(Alignment.TopCenter),
            contentScale = ContentScale.FillWidth,
        )
        Column(modifier = Modifier.fillMaxSize()) {
            // Reserves the same height as the close icon: 44.dp plus the top inset that the icon
            // uses as its top padding, so the headline never starts under the button.
            Spacer(Modifier.size(44.dp + DensityHelper.topInset(PullDimens.insets.statusBarHeight())))
            // weight(1f) gives this Box all the height left after the bottom block is measured.
            // Its inner column is aligned to the bottom, so a short feature list sits just above
            // the purchase controls and the free space stays at the top.
            Box(modifier = Modifier
                .weight(1f)
                .padding(bottom = 32.dp), contentAlignment = Alignment.TopStart) {
                Column(
                    modifier = Modifier.align(Alignment.BottomCenter),
                ) {
                    Text(
                        text = buildAnnotatedString {
                            // The title is always shown. When highlightTitle is present it goes on
                            // a second line in the accent color, because the newline is appended
                            // inside the styled span; with no highlight the text is just the
                            // title.
                            append(state.saleData.theme.title)
                            state.highlightTitle?.let { subtitle ->
                                withStyle(style = SpanStyle(color = accentColor)) {
                                    append("\n")
                                    append(subtitle)
                                }
                            }
                        },
                        modifier = Modifier
                            .padding(start = 32.dp, end = 32.dp, top = 32.dp)
                            .fillMaxWidth(),
                        color = fontColor,
                        fontSize = 32.sp,
                        textAlign = TextAlign.Center,
                        fontWeight = FontWeight.SemiBold,
                    )
                    // Only the feature list scrolls, and it is bounded by the weighted Box, so a
                    // long list scrolls in place instead of pushing the purchase controls off
                    // screen.
                    Column(
                        modifier = Modifier
                            .padding(start = 24.dp, end = 24.dp, top = 32.dp)
                            .align(Alignment.CenterHorizontally)
                            .verticalScroll(state = rememberScrollState()),
                        verticalArrangement = Arrangement.spacedBy(24.dp)
                    ) {
                        state.saleData.theme.features.forEach { item ->
                            PremiumItemText(item, fontColor)
                        }
                    }
                }
            }
            Column(modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 32.dp)) {
                // PremiumRow installs onClick, so the whole row takes the tap, not only the
                // Switcher. The label and switch read only state.isFreeChecked, so a toggle shows
                // once the caller supplies a state with the flag flipped.
                if (state.showFreeSwitcher) {
                    PremiumRow(
                        isChecked = state.isFreeChecked,
                        accentColor = accentColor,
                        fontColor = fontColor,
                        onClick = { onFreeSwitcherClick() },
                    ) {
                        // freeDay is passed to the string resource as text, so a value of 7 fills
                        // the placeholder with "7". The label is dimmed to half alpha while the
                        // trial is unchecked.
                        Text(
                            text = stringResource(
                                Rs.string.premium_start_x_day_free_trial,
                                state.freeDay.toString(),
                            ),
                            modifier = Modifier
                                .weight(1f)
                                .align(Alignment.CenterVertically),
                            style = TextStyle(
                                color = if (state.isFreeChecked) {
                                    fontColor
                                } else {
                                    fontColor.copy(alpha = 0.5f)
                                },
                                fontSize = 14.sp,
                                lineHeight = 19.6.sp,
                                fontWeight = FontWeight(600),
                                letterSpacing = 0.42.sp,
                            ),
                        )
                        // Arguments are passed by position here, so their order must match
                        // Switcher's parameter list.
                        Switcher(
                            Modifier.align(Alignment.CenterVertically),
                            state.isFreeChecked,
                            fontColor,
                            accentColor,
                            accentColor.copy(alpha = 0.2f),
                        )
                    }
                }
                // Plans need both the state flag and a non-null list. An empty list draws no rows,
                // and each row is preceded by an 8.dp gap, so three plans add three gaps.
                if (state.showPlans && premiumPlans != null) {
                    premiumPlans.forEach { product ->
                        Spacer(Modifier.height(8.dp))
                        // Selection comes only from each item's isSelected, and the border, name,
                        // price and checkbox all read it. If the list marks more than one plan,
                        // more than one row appears checked.
                        val checked = product.isSelected
                        PremiumRow(
                            isChecked = checked,
                            accentColor = accentColor,
                            fontColor = fontColor,
                            onClick = { onPlanClick(product) },
                        ) {
                            // weight(1f) lets the name and price column take the width left after
                            // the checkbox, which keeps the checkbox at the right edge of the row.
                            Column(modifier = Modifier
                                .weight(1f)
                                .align(Alignment.CenterVertically)
                                .padding(top = 8.dp, bottom = 8.dp), verticalArrangement = Arrangement.spacedBy(
                                2.dp
                            )) {
                                Row(
                                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                                    verticalAlignment = Alignment.Top,
                                ) {
                                    Text(
                                        text = product.name,
                                        style = TextStyle(
                                            color = if (product.isSelected) {
                                                fontColor
                                            } else {
                                                fontColor.copy(alpha = 0.5f)
                                            },
                                            fontSize = 14.sp,
                                            lineHeight = 19.6.sp,
                                            fontWeight = FontWeight(600),
                                            letterSpacing = 0.42.sp,
                                        ),
                                    )
                                    // The badge inverts the color scheme, with bgColor text on an
                                    // accent fill. It is skipped when the plan has no badge.
                                    product.badge?.let { badge ->
                                        Text(
                                            text = badge,
                                            modifier = Modifier
                                                .background(accentColor, RoundedCornerShape(4.dp))
                                                .padding(horizontal = 4.dp, vertical = 3.dp),
                                            style = TextStyle(
                                                color = bgColor,
                                                fontSize = 10.sp,
                                                lineHeight = 14.sp,
                                                fontWeight = FontWeight(600),
                                                textAlign = TextAlign.Center,
                                                letterSpacing = 0.3.sp,
                                            ),
                                        )
                                    }
                                }
                                Text(
                                    text = product.price,
                                    style = TextStyle(
                                        color = if (product.isSelected) {
                                            fontColor
                                        } else {
                                            fontColor.copy(alpha = 0.5f)
                                        },
                                        fontSize = 10.sp,
                                        lineHeight = 14.sp,
                                        fontWeight = FontWeight(400),
                                        letterSpacing = 0.3.sp,
                                    ),
                                )
                            }
                            Box(
                                modifier = Modifier
                                    .padding(end = 8.dp)
                                    .align(Alignment.CenterVertically),
                                contentAlignment = Alignment.TopStart
                            ) {
                                // The row tap and the checkbox callback both report the same
                                // product through onPlanClick, so the caller gets the same event
                                // whichever area is touched.
                                CheckBox(
                                    isChecked = checked,
                                    primaryColor = if (checked) {
                                        accentColor
                                    } else {
                                        fontColor.copy(alpha = 0.2f)
                                    },
                                    checkColor = bgColor,
                                    onCheckedChanged = {
                                        onPlanClick(product)
                                    },
                                    modifier = Modifier.size(20.dp),
                                )
                            }
                        }
                    }
                }
                // This fixed gap sits above the payment text or the button. When paymentDesc is
                // present it adds a further 52.dp, making 68.dp in all.
                Spacer(Modifier.height(16.dp))
                state.paymentDesc?.let { text ->
                    Spacer(modifier = Modifier.height(52.dp))
                    Text(
                        text = text,
                        modifier = Modifier
                            .align(Alignment.CenterHorizontally)
                            .padding(bottom = 12.dp),
                        style = TextStyle(
                            color = fontColor,
                            fontSize = 14.sp,
                            lineHeight = 19.6.sp,
                            fontWeight = FontWeight(400),
                            textAlign = TextAlign.Center,
                            letterSpacing = 0.42.sp,
                        ),
                    )
                }
                Box(contentAlignment = Alignment.TopStart) {
                    // Computed once, on first composition, and never recomputed because remember
                    // has no keys, so a later change to state.saleData does not move the deadline.
                    // countdown is in seconds: 3600 gives now + 3,600,000 ms.
                    val expiredTime = remember {
                        System.currentTimeMillis() + state.saleData.countdown * 1000L
                    }
                    val countDownState = remember {
                        mutableStateOf("")
                    }
                    // The deadline above is fixed even while showCountDown is false, so if the
                    // flag turns true later the ticking counts toward the first composition's
                    // deadline and does not start a fresh countdown. The constant key keeps one
                    // coroutine running across recompositions. It is cancelled when the flag turns
                    // false and the effect leaves composition.
                    if (state.showCountDown) {
                        LaunchedEffect("countDown") {
                            while (true) {
                                // isActive turns false once the effect is cancelled. A cancelled
                                // delay also ends the coroutine, so this check only covers the
                                // point between iterations.
                                if (!isActive) {
                                    break
                                }
                                // Long division truncates toward zero. With 2,500 ms left this
                                // gives 2, and 500 ms past the deadline (−500) it still gives 0,
                                // so seconds turns negative only once at least 1,000 ms have
                                // passed.
                                val seconds = (expiredTime - System.currentTimeMillis()) / 1000
                                countDownState.value = DateFormatter.format(seconds)
                                delay(1000L)
                                // The check runs after the one-second wait. The value written for
                                // the first negative second therefore stays for that second plus
                                // one more before onCountDownEnd fires. With no callback the loop
                                // still stops, and countDownState keeps its last value.
                                if (seconds < 0) {
                                    delay(1000L)
                                    onCountDownEnd?.invoke()
                                    break
                                }
                            }
                        }
                    }
                    // The button uses text-button colors with the accent as its fill and a
                    // half-alpha accent for the disabled look.
                    val buttonColors = ButtonDefaults.textButtonColors(
                        containerColor = accentColor,
                        disabledContainerColor = accentColor.copy(alpha = 0.5f),
                    )
                    Button(
                        modifier = Modifier
                            .defaultMinSize(minWidth = 40.dp)
                            .align(Alignment.TopCenter)
                            .fillMaxWidth(),
                        onClick = { onContinueClick() },
                        shape = RoundedCornerShape(8.dp),
                        colors = buttonColors,
                        contentPadding = PaddingValues(horizontal = 24.dp)
                    ) {
                        // The label is drawn in bgColor to contrast with the accent fill. With
                        // weight(1f) it takes the width beside the 24.dp arrow, so it centers in
                        // the remaining space.
                        Text(
                            text = buildAnnotatedString {
                                // The label follows a fixed order. Plans come first, then a
                                // positive trial length, then the limited offer. A freeDay
                                // of zero or less falls through to the offer label.
                                if (state.showPlans) {
                                    append(stringResource(Rs.string.common_continue))
                                } else if (state.freeDay > 0) {
                                    append(stringResource(Rs.string.start_free_trial))
                                } else {
                                    append(stringResource(Rs.string.premium_claim_limited_offer_x))
                                }
                            },
                            modifier = Modifier
                                .align(Alignment.CenterVertically)
                                .weight(1f)
                                .padding(vertical = 2.dp),
                            color = bgColor,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.SemiBold,
                            textAlign = TextAlign.Center,
                        )
                        Image(
                            painter = painterResource(id = R.drawable.ic_arrow_right),
                            contentDescription = "arrow right",
                            modifier = Modifier
                                .size(24.dp)
                                .align(Alignment.CenterVertically),
                            contentScale = ContentScale.FillWidth,
                            colorFilter = ColorFilter.tint(bgColor),
                        )
                    }
                }
                Row(
                    modifier = Modifier.align(Alignment.CenterHorizontally),
                    horizontalArrangement = Arrangement.spacedBy(32.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // LocalContext.current can only be read during composition, so it is captured
                    // here and then used inside the non-composable tap lambdas below.
                    val context = LocalContext.current
                    Text(
                        text = stringResource(id = Rs.string.setting_terms_of_service),
                        modifier = Modifier
                            .padding(vertical = 16.dp)
                            .onTap {
                                // Opens the terms page through WebBrowserActivity with the context
                                // captured above.
                                WebBrowserActivity.open(
                                    context, "https://www.sample-app.example/terms.php"
                                )
                            },
                        style = TextStyle(
                            color = fontColor.copy(alpha = 0.2f),
                            fontSize = 10.sp,
                            lineHeight = 14.sp,
                            fontWeight = FontWeight(400),
                            textAlign = TextAlign.Center,
                            letterSpacing = 0.3.sp,
                        ),
                    )
                    Text(
                        text = stringResource(id = Rs.string.setting_privacy_policy),
                        modifier = Modifier
                            .padding(vertical = 16.dp)
                            .onTap {
                                // Opens the privacy page the same way, with the same captured
                                // context.
                                WebBrowserActivity.open(
                                    context, "https://www.sample-app.example/privacy.php"
                                )
                            },
                        style = TextStyle(
                            color = fontColor.copy(alpha = 0.2f),
                            fontSize = 10.sp,
                            lineHeight = 14.sp,
                            fontWeight = FontWeight(400),
                            textAlign = TextAlign.Center,
                            letterSpacing = 0.3.sp,
                        ),
                    )
                }
                // An empty Spacer with navigationBarsPadding takes the bottom navigation bar inset
                // as its height, which keeps the legal links above the system bar.
                Spacer(Modifier.navigationBarsPadding())
            }
        }
        // clickable comes before the inner 6.dp padding, so the touch area is the full 44.dp
        // square while the icon is drawn at 32.dp (44 − 2 × 6). Without a theme closeIconColor,
        // the tint falls back to the solid_white_55 resource at 20% alpha.
        Image(
            painter = painterResource(id = R.drawable.ic_close_24),
            contentDescription = "close",
            modifier = Modifier
                .padding(
                    start = 6.dp,
                    top = DensityHelper.topInset(PullDimens.insets.statusBarHeight())
                )
                .size(44.dp)
                .clickable { onRequestClose() }
                .padding(6.dp),
            contentScale = ContentScale.FillBounds,
            colorFilter = ColorFilter.tint(
                closeIconColor ?: colorResource(id = R.color.solid_white_55).copy(alpha = 0.2f)
            ),
        )
    }
}

/**
 * Draws one bordered, tappable option row, used for the free-trial switch and for each plan. The
 * caller supplies the content in a RowScope so children can use weight and vertical align. A
 * checked row gets an accent border, and an unchecked one gets the font color at 20% alpha.
 */
@Composable
fun PremiumRow(
    isChecked: Boolean,
    accentColor: Color,
    fontColor: Color,
    onClick: () -> Unit,
    content: @Composable RowScope.() -> Unit,
) {
    val borderColor = if (isChecked) {
        accentColor
    } else {
        fontColor.copy(alpha = 0.2f)
    }
    // The border is drawn first and the 16.dp by 8.dp padding inside it, so content stays clear of
    // the rounded 8.dp edge. Children are spaced 16.dp apart.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .border(1.dp, borderColor, RoundedCornerShape(8.dp))
            .padding(start = 16.dp, top = 8.dp, bottom = 8.dp, end = 16.dp)
            .onTap { onClick() },
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.Top,
        content = content,
    )
}

/*
 * Renders a vertically centered card that asks the user to unlock a blurred request. The card
 * shows an icon, a title and a description from AdActionState, then up to three tappable rows:
 * watch an ad, get premium, and cancel. The state decides how the ad row looks: adAvailable
 * removes the row, enableAdAction swaps its label and dims the text, and a LOADING
 * adActionLoadState fades the row, overlays a spinner and ignores taps. Every callback is
 * optional, so a null one makes its row do nothing. Each row draws a faint hairline along its top
 * edge as a separator.
 */
package unnamed

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import pdb.app.base.R.color
import pdb.app.wording.R.string

/**
 * Holds no state of its own and reads only infoState, so the caller must pass a new AdActionState
 * to change what is shown, such as ending the loading spinner.
 */
@Composable
fun RequestBlurActionScreen(
    infoState: AdActionState,
    onAdActionClick: (() -> Unit)? = null,
    onByPremiumClick: (() -> Unit)? = null,
    onCancelClick: (() -> Unit)? = null
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 32.dp, vertical = 0.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // This weight and the one after the card split the leftover column height equally, which
        // keeps the card centered vertically.
        Spacer(modifier = Modifier.weight(1f))
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 0.dp, top = 12.dp, end = 0.dp, bottom = 0.dp),
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(
                containerColor = colorResource(color.bg_02)
            )
        ) {
            // Leaves a 36dp gap inside the card above the icon.
            Spacer(modifier = Modifier.size(36.dp))
            val primaryColor = colorResource(id = color.gray_01)
            // requiredSize forces 80x80dp even if the parent's constraints are smaller or larger.
            // The model is handed to Coil as is.
            AsyncImage(
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .requiredSize(80.dp, 80.dp),
                model = infoState.iconRes,
                contentDescription = "icon"
            )
            Text(
                text = infoState.title,
                modifier = Modifier
                    .padding(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 0.dp)
                    .align(Alignment.CenterHorizontally),
                color = primaryColor,
                fontSize = 20.sp,
                fontWeight = FontWeight.SemiBold,
            )
            Text(
                text = infoState.description,
                modifier = Modifier
                    .padding(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 24.dp)
                    .align(Alignment.CenterHorizontally),
                color = primaryColor,
                fontSize = 16.sp,
                fontWeight = FontWeight.Normal,
                textAlign = TextAlign.Center
            )
            // When no ad is available, the whole row and its divider are skipped, so the premium
            // row sits directly under the description.
            if (infoState.adAvailable) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable(interactionSource = MutableInteractionSource(), indication = null) {
                            // Taps pass only when the action is enabled and no ad load is in
                            // progress, so a second tap during LOADING does nothing.
                            if (infoState.enableAdAction &&
                                infoState.adActionLoadState != LoadState.LOADING
                            ) {
                                onAdActionClick?.invoke()
                            }
                        }
                        .padding(horizontal = 16.dp, vertical = 0.dp)
                        .alpha(
                            alpha = if (infoState.adActionLoadState == LoadState.LOADING) {
                                // Because alpha comes before drawBehind in the chain, the fade
                                // covers both the row's content and its divider line.
                                0.6f
                            } else {
                                1F
                            }
                        )
                        // Thin divider line along the top edge
                        .drawBehind {
                            // Draws a 0.5dp-high rect at the top at 10% opacity. The padding
                            // before it narrows the drawing area, so the line is inset 16dp on
                            // each side. The clickable comes earlier, so taps still register
                            // across the full width.
                            drawRect(
                                color = primaryColor.copy(alpha = 0.1f),
                                size = size.copy(height = 0.5.dp.toPx())
                            )
                        },
                    contentAlignment = Alignment.TopStart
                ) {
                    // The disabled label is drawn at 0.2 alpha, compared with full alpha when
                    // enabled. Combined with the 0.6 loading fade, the effective alpha is 0.12
                    // when disabled and loading.
                    Text(
                        text = if (infoState.enableAdAction) {
                            stringResource(string.chat_unlock_blur_request_ad_action)
                        } else {
                            stringResource(string.chat_unlock_blur_request_ad_disable_action)
                        },
                        modifier = Modifier
                            .padding(horizontal = 0.dp, vertical = 16.dp)
                            .fillMaxWidth(),
                        color = primaryColor.copy(alpha = if (infoState.enableAdAction) 1F else 0.2f),
                        fontSize = 16.sp,
                        fontWeight = FontWeight.SemiBold,
                        textAlign = TextAlign.Center
                    )
                    // The spinner is drawn centered on top of the label, which stays in place
                    // underneath.
                    if (infoState.adActionLoadState == LoadState.LOADING) {
                        CpLoadingView(
                            modifier = Modifier.align(Alignment.Center),
                            color = colorResource(color.pbdgreen_04)
                        )
                    }
                }
            }
            Box(
                modifier = Modifier
                    .clickable(interactionSource = MutableInteractionSource(), indication = null) {
                        // Unlike the ad row, this row has no enabled or loading guard and forwards
                        // every tap.
                        onByPremiumClick?.invoke()
                    }
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 0.dp)
                    .drawBehind {
                        drawRect(
                            color = primaryColor.copy(alpha = 0.1f),
                            size = size.copy(height = 0.5.dp.toPx())
                        )
                    },
                contentAlignment = Alignment.TopStart
            ) {
                // The localized word is uppercased and then substituted into the sentence. The
                // substituted text is what gets searched for next.
                val premium = stringResource(id = string.premium).uppercase()
                val chatReveal = stringResource(string.chat_reveal_all_chat_with_x, premium)
                // Highlight the "premium" word inside the sentence
                val annotatedString = buildAnnotatedString {
                    append(text = chatReveal)
                    // indexOf finds the first match, and end is exclusive. For example, if the
                    // word starts at 22 and is 7 characters long, characters 22 through 28 get the
                    // premium color and semibold weight.
                    val start = chatReveal.indexOf(premium)
                    addStyle(
                        style = SpanStyle(
                            color = colorResource(id = color.premium_main),
                            fontWeight = FontWeight.SemiBold
                        ),
                        start = start,
                        end = start + premium.length
                    )
                }
                Text(
                    text = annotatedString,
                    modifier = Modifier
                        .padding(horizontal = 0.dp, vertical = 16.dp)
                        .fillMaxWidth(),
                    color = primaryColor,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.SemiBold,
                    textAlign = TextAlign.Center
                )
            }
            // Here padding comes before clickable, so the 16dp side insets are not tappable,
            // unlike the two rows above.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 0.dp)
                    .clickable(interactionSource = MutableInteractionSource(), indication = null) {
                        // Only forwards the tap; nothing in this screen hides itself or changes
                        // state.
                        onCancelClick?.invoke()
                    }
                    .drawBehind {
                        drawRect(
                            color = primaryColor.copy(alpha = 0.1f),
                            size = size.copy(height = 0.5.dp.toPx())
                        )
                    },
                contentAlignment = Alignment.TopStart
            ) {
                // The cancel label uses gray_04 instead of primaryColor, so it reads as the
                // secondary choice.
                Text(
                    text = stringResource(string.common_cancel),
                    modifier = Modifier
                        .padding(horizontal = 0.dp, vertical = 16.dp)
                        .fillMaxWidth(),
                    color = colorResource(color.gray_04),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.SemiBold,
                    textAlign = TextAlign.Center
                )
            }
        }
        // Matches the top spacer's weight so the card stays centered.
        Spacer(modifier = Modifier.weight(1f))
    }
}

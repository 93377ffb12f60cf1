/*
 * Renders the daily free-coin check-in strip as one lazy list item: a heading, then a horizontal
 * row of outlined cards, one per check-in result, between two fixed items, and then it scrolls the
 * row to the first day not yet collected. Every read goes through state.checkIn(). Each card's
 * click is handed to CheckInClickAction along with the state, that card's result and
 * onRequestCheckIn.
 */
package unnamed

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSizeIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.max

import pdb.app.base.R
import pdb.app.wording.R.string

internal class CheckInSection(
    private val state: CoinsEngageState,
    private val onRequestCheckIn: () -> Unit
) {

    /**
     * Content is an extension on LazyItemScope, so it can only be called from inside a lazy list
     * item block.
     */
    @Composable
    internal fun LazyItemScope.Content() {
        Text(
            modifier =
                Modifier
                    .padding(
                        start = 16.dp,
                        top = 20.dp
                    ),
            text = stringResource(string.coin_free_daily),
            color = colorResource(R.color.gray_01),
            fontSize = 20.sp,
            fontWeight = FontWeight.SemiBold
        )

        // The row state is remembered here so that the LaunchedEffect below can drive its scroll
        // position.
        val lazyListState = rememberLazyListState()
        LazyRow(
            modifier = Modifier,
            state = lazyListState,
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // This leading item shifts every result card one index to the right, and the scroll
            // target below accounts for that.
            item(content = CoinsEngageComposables.lambda6)
            val results = state.checkIn().results
            // The card index it is passed to CoinCheckInCardContent along with its result.
            items(results.size) {
                val result = results[it]
                Box(
                    contentAlignment = Alignment.TopStart
                ) {
                    // The 16 dp top padding leaves room in the Box for the badge: offset 10 dp
                    // down and at least 18 dp tall, it spans about 10 to 28 dp and straddles the
                    // card's top border at 16 dp. Only a "collected" status gets the green border;
                    // any other status, "ready" included, is gray.
                    Card(
                        modifier =
                            Modifier
                                .padding(top = 16.dp)
                                .requiredSizeIn(
                                    minWidth = 80.dp
                                ),
                        onClick = CheckInClickAction(state, result, onRequestCheckIn),
                        shape = RoundedCornerShape(8.dp),
                        colors = CardDefaults.cardColors(
                            containerColor = Color.Transparent
                        ),
                        border = BorderStroke(
                            width = 1.dp,
                            color =
                                when (result.status) {
                                    "collected" ->
                                        colorResource(R.color.pbdgreen_04)
                                    else -> colorResource(R.color.gray_06)
                                }
                        )
                    ) {
                        CoinCheckInCardContent(result, it, state)
                    }
                    // Badge shown on the day that can be collected now
                    if (result.status == "ready" && state.checkIn().available) {
                        // Both conditions must hold, so a "ready" day gets no badge while
                        // checkIn() is unavailable. Clip comes before background so the fill is
                        // rounded, and the padding after background pads inside the fill.
                        Text(
                            modifier =
                                Modifier
                                    .align(Alignment.TopEnd)
                                    .requiredSizeIn(
                                        minWidth = 18.dp,
                                        minHeight = 18.dp
                                    )
                                    .offset(
                                        y = 10.dp
                                    )
                                    .clip(RoundedCornerShape(9.dp))
                                    .align(Alignment.Center)
                                    .background(colorResource(R.color.sematic_notification))
                                    .padding(
                                        horizontal = 6.dp,
                                        vertical = 2.dp
                                    ),
                            text = "1",
                            color = colorResource(R.color.white),
                            fontSize = 10.sp,
                            fontWeight = FontWeight.SemiBold,
                            letterSpacing = 0.3.sp,
                            textAlign = TextAlign.Center,
                            lineHeight = 14.sp
                        )
                    }
                }
            }
            item(content = CoinsEngageComposables.lambda7)
        }

        // indexOfFirst returns -1 when every result is collected or the list is empty, and max
        // clamps that to 0. With statuses collected, collected, ready, the index is 2.
        val indexForScroll =
            max(
                state.checkIn().results.indexOfFirst {
                    it.status != "collected"
                },
                0
            )
        // The constant key runs the effect once when this item enters composition, not again when
        // results change. The +1 skips the leading item, so index 2 scrolls to lazy item 3, the
        // ready card, with a -12 dp offset converted by dpToPx.
        LaunchedEffect(
            "checkInScroll",
            block = {
                lazyListState.animateScrollToItem(
                    index = indexForScroll + 1,
                    scrollOffset = (-12).dpToPx(),
                )
            }
        )
    }
}

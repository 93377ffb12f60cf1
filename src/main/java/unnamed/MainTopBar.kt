/*
 * Builds the Compose UI for a question screen and its result view, plus small get and set helpers
 * for Compose state holders. SubconsciousMainScreen stacks MainTopBar, a scrollable middle area
 * with the title and CardsAnim, and InputAnim at the bottom. It passes the remaining count, sync
 * state and callbacks down to those children. The composables keep no state of their own: callers
 * supply the values and handle the callbacks. SubconsciousResult shows an optional keyword, a body
 * text and an outlined action button whose arrow side depends on the keyword.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import pdb.app.base.R
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.text.style.TextAlign
import pdb.app.repo.subconscious.QuestionCard
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color

/**
 * Reading the value inside a composition subscribes that composition, so later writes recompose
 * it.
 */
fun getTextFieldValue(state: MutableState<TextFieldValue>) = state.value

/**
 * The whole TextFieldValue is replaced in one write, so text, selection and composition range
 * change together.
 */
fun setTextFieldValue(state: MutableState<TextFieldValue>, value: TextFieldValue) {
    state.value = value
}

/**
 * Draws a back arrow at the top start and a count badge at the center end. Tapping the arrow calls
 * onRequestFinish, and tapping the badge calls onRequestSyncTokens.
 */
@Composable
fun MainTopBar(
    modifier: Modifier = Modifier,
    remainCount: Int,
    syncState: LoadState = LoadState.NONE,
    onRequestFinish: () -> Unit,
    onRequestSyncTokens: () -> Unit,
) {
    // Colors come from LocalColors here, while the main screen reads ThemeLocals2.colors, so the
    // two can differ if the providers differ.
    val colors = LocalColors.current
    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart
    ) {
        // Padding 10dp inside the 44dp size leaves a 24dp drawn icon, and the click modifier wraps
        // the full 44dp box.
        Image(
            painter = painterResource(R.drawable.ic_back_arrow),
            contentDescription = "",
            modifier = Modifier
                .size(44.dp)
                .onClick(onRequestFinish)
                .padding(10.dp),
            contentScale = ContentScale.FillBounds,
            colorFilter = ColorFilter.tint(colors.primaryTextColor),
        )
        // The 24dp minimum keeps a circle for short counts, and the 4dp side padding widens it for
        // longer ones. For example, "128" grows past 24dp and CircleShape then draws a pill. The
        // background sits before the padding, so it fills the padded area.
        Box(
            modifier = Modifier
                .align(Alignment.CenterEnd)
                .defaultMinSize(minWidth = 24.dp, minHeight = 24.dp)
                .onClick(onRequestSyncTokens)
                .background(
                    colors.primaryTextBgColor,
                    CircleShape
                )
                .padding(horizontal = 4.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // Each change of remainCount hands SlideAnimText a new string.
            SlideAnimText(
                modifier = Modifier.align(Alignment.Center),
                content = remainCount.toString(),
                textStyle = TextStyle(
                    fontSize = 12.sp,
                    lineHeight = 16.8.sp,
                    fontWeight = FontWeight(600),
                    color = colors.primaryTextColor,
                    letterSpacing = 0.24.sp
                ),
            )
            // Only LOADING adds the 16dp spinner, centered on top of the count, which stays
            // composed beneath it.
            if (syncState == LoadState.LOADING) {
                CpLoadingView(
                    modifier = Modifier
                        .align(Alignment.Center)
                        ,
                    color = colors.primaryTextColor,
                    sizeDP = 16
                )
            }
        }
    }
}

// Subconscious main screen layout and a few small accessors for Compose state holders.

fun setFloatState(state: MutableFloatState, value: Float) {
    // floatValue writes the primitive directly, without boxing through value.
    state.floatValue = value
}

/**
 * Reads intValue as a primitive Int.
 */
fun getIntState(state: MutableIntState): Int = state.intValue

fun setIntState(state: MutableIntState, value: Int) {
    state.intValue = value
}

fun getFloatState(state: MutableFloatState): Float = state.floatValue

/**
 * The body is an expression, so the function returns the Unit of the Box call.
 */
@Composable
fun SubconsciousMainScreen(
    modifier: Modifier,
    title: String,
    subtitle: String,
    remainTimes: Int,
    syncState: LoadState,
    cardState: LoadState,
    storeInput: String? = null,
    questionsCards: List<QuestionCard>,
    onRequestFinish: () -> Unit,
    enableQuestionAnim: Boolean,
    onRequestAskQuestion: (String) -> Unit,
    onRequestShuffleQuestion: () -> Unit,
    onQuestionClick: (QuestionCard) -> Unit,
    onRequestSyncTokens: () -> Unit,
    onRequestClearStoreInput: () -> Unit
) = Box(
    modifier = modifier,
    contentAlignment = Alignment.TopStart
) {
    // Status and navigation bar padding keep the top bar and the input area out of the system
    // bars.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .statusBarsPadding()
            .navigationBarsPadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The arguments after modifier are positional: remainCount, syncState, onRequestFinish,
        // onRequestSyncTokens. The two callbacks share the type () -> Unit, so swapping their
        // order in MainTopBar would still compile and wire the taps wrong.
        MainTopBar(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
            remainTimes,
            syncState,
            onRequestFinish,
            onRequestSyncTokens,
        )
        // weight(1f) gives this column the height left after the top bar and InputAnim are
        // measured, which keeps InputAnim pinned at the bottom.
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // This Box takes the full weighted height, so the centered scroll column below sits
            // mid-screen when short and scrolls when taller.
            Box(
                modifier = Modifier.weight(1f),
                contentAlignment = Alignment.TopStart
            ) {
                // The scroll state starts at offset 0 and is remembered, so the position survives
                // recomposition.
                Column(
                    modifier = Modifier
                        .align(Alignment.Center)
                        .verticalScroll(rememberScrollState(0)),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        modifier = Modifier
                            .padding(horizontal = 24.dp)
                            .align(Alignment.CenterHorizontally),
                        text = title,
                        style = TextStyle(
                            color = ThemeLocals2.colors.current.primaryTextColor,
                            fontSize = 24.sp,
                            fontWeight = FontWeight.Normal,
                            textAlign = TextAlign.Center
                        )
                    )

                    Box(
                        Modifier.fillMaxWidth(),
                        contentAlignment = Alignment.TopStart
                    ) {
                        // The cards stay composed during loading; the spinner is drawn over them,
                        // not instead of them.
                        CardsAnim(
                            questionsCards,
                            onQuestionClick
                        )

                        // Positional arguments are the modifier and the color; sizeDP keeps its
                        // default here, unlike the 16 used in the top bar.
                        if (cardState == LoadState.LOADING) {
                            CpLoadingView(
                                Modifier.align(Alignment.Center),
                                ThemeLocals2.colors.current.primaryTextColor
                            )
                        }
                    }
                }
            }
        }
        // Placed after the weighted column, so it takes its own measured height at the bottom;
        // storeInput may be null.
        InputAnim(
            storeInput,
            onRequestShuffleQuestion,
            onRequestAskQuestion,
            onRequestClearStoreInput
        )
    }
}

/**
 * Children are spaced 32dp apart. With a null keyword only the body text and the button remain, so
 * a single 32dp gap separates them.
 */
@Composable
fun SubconsciousResult(modifier: Modifier, keyword: String?, content: String, actionText: String, primaryColor: Color, onActionClick: () -> Unit) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(32.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // Only null hides the heading. An empty keyword still composes an empty Text that takes a
        // spacing slot, while the arrow checks below treat empty as absent.
        if (keyword != null) {
            Text(
                text = keyword,
                style = TextStyle(color = primaryColor, fontSize = 20.sp, fontWeight = FontWeight(600), letterSpacing = 0.6.sp, lineHeight = 28.sp)
            )
        }

        Text(
            text = content,
            style = TextStyle(color = primaryColor, fontSize = 14.sp, fontWeight = FontWeight(400), letterSpacing = 0.42.sp, lineHeight = 19.6.sp)
        )

        // RoundedCornerShape(50) means 50 percent corners, so the button has fully rounded ends;
        // the transparent container leaves only the 1dp primaryColor border.
        Button(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(50), border = BorderStroke(1.dp, primaryColor), colors =
        ButtonDefaults.textButtonColors(
            containerColor = Color.Transparent
        ), contentPadding = PaddingValues(vertical = 15.dp, horizontal = 24.dp), onClick =
        onActionClick
        ) {
            // The full-width Box lets the Row of arrow and label be centered horizontally inside
            // the button.
            Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
                Row(modifier = Modifier.align(Alignment.Center).wrapContentHeight(Alignment.CenterVertically),
                    verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(4.dp)){
                    // Without a keyword the arrow points back and sits before the text; otherwise it follows the text
                    if (keyword.isNullOrEmpty()) {
                        // Rotating the right arrow by 180 degrees makes it point left.
                        Image(modifier = Modifier.size(16.dp).align(Alignment.CenterVertically).rotate(180f), contentScale = ContentScale.FillBounds, painter = painterResource(R.drawable.ic_arrow_right), contentDescription = "", colorFilter = ColorFilter.tint(primaryColor))
                    }
                    Text(
                        modifier = Modifier.align(Alignment.CenterVertically),
                        text = actionText, style = TextStyle(color = primaryColor, fontSize = 12.sp, fontWeight = FontWeight(600), letterSpacing = 0.24.sp, lineHeight = 16.8.sp)
                    )
                    // This is the same check negated, so exactly one arrow is drawn for any
                    // keyword value.
                    if (!keyword.isNullOrEmpty()) {
                        Image(modifier = Modifier.size(16.dp).align(Alignment.CenterVertically), contentScale = ContentScale.FillBounds, painter = painterResource(R.drawable.ic_arrow_right), contentDescription = "", colorFilter = ColorFilter.tint(primaryColor))
                    }
                }
            }
        }
    }
}

/*
 * Builds three pieces of the subconscious screen's Compose UI. CardsAnim lays question cards out
 * as a grid that slides in and fades in again each time it gets a new card list. InputAnim shows a
 * tappable prompt row, a text field capped at 250 characters and an ask button. It copies any
 * stored input into the field once and then asks the caller to clear it. PurchaseItemCell shows
 * one token product with active or inactive styling and a checkbox. Each piece keeps only local UI
 * state and reports user actions through its callbacks.
 */
package unnamed

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import pdb.app.repo.subconscious.QuestionCard
import androidx.compose.TextField2
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.isImeVisible
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import pdb.app.base.R as BaseR
import pdb.app.wording.R as WordingR
import androidx.compose.ui.draw.alpha
import pdb.app.wording.R

@Composable
internal fun BoxScope.CardsAnim(
    questionsCards: List<QuestionCard>,
    onQuestionClick: (QuestionCard) -> Unit
) {
    // Both Animatables are keyed on questionsCards, so a new list makes fresh ones. The offset
    // restarts at minus dpToPx(20), which is above the final spot, and alpha restarts at 0 before
    // the effect below plays them again.
    val cardY = remember(questionsCards) { Animatable(-dpToPx(20).toFloat()) }
    val cardAlpha = remember(questionsCards) { Animatable(0f) }

    Column(
        modifier = Modifier
            .graphicsLayer {
                // The animated values are read inside the graphicsLayer block, so each animation
                // frame updates only the layer's translation and alpha. The cards are not measured
                // again.
                translationY = cardY.value
                alpha = cardAlpha.value
            }
            .padding(top = 50.dp)
            .align(Alignment.TopCenter),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // Cards are laid out in rows of three
        val rows = remember(questionsCards) { questionsCards.chunked(3) }
        // rowIndex is kept so each card can work out its overall position in the list.
        rows.forEachIndexed { rowIndex, rowCards ->
            Row(
                modifier = Modifier.align(Alignment.CenterHorizontally),
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Grows to the tallest card so all cards in the row can match it
                var height by remember { mutableStateOf(128.dp) }
                // The density is read once per row and is the key for the size callbacks. If the
                // density changes, the callbacks are rebuilt with the new dp-to-px conversion.
                val density = LocalDensity.current
                rowCards.forEachIndexed { cardIndex, card ->
                    val onCardSizeChanged = remember(density) {
                        { size: IntSize ->
                            val heightPx = with(density) { height.toPx() }
                            // The comparison is done in pixels, and height is only ever raised.
                            // For example, cards measuring 140dp and then 150dp move it from 128dp
                            // to 140dp and then to 150dp. A later, shorter card never lowers it.
                            if (size.height > heightPx) {
                                height = with(density) { size.height.toDp() }
                            }
                        }
                    }
                    // The number passed is the card's 1-based position across the whole grid. The
                    // second card of the second row gets 1*3+1+1 = 5.
                    QuestionCardItem(
                        Modifier
                            .onClick { onQuestionClick(card) }
                            .onSizeChanged(onCardSizeChanged),
                        card,
                        rowIndex * 3 + cardIndex + 1
                    )
                }
            }
        }
    }

    // The effect is keyed on the same list as the Animatables, so it runs once per new list. The
    // two launches let the offset and the fade run at the same time instead of one after the
    // other.
    LaunchedEffect(questionsCards) {
        launch { cardY.animateTo(0f) }
        launch { cardAlpha.animateTo(1f) }
    }
}

// Input area of the subconscious screen: a prompt row, a text field and an ask button,
// sliding and fading in when first shown.
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun ColumnScope.InputAnim(
    storeInput : String?,
    onRequestShuffleQuestion : ()->Unit,
    onRequestAskQuestion: (String)->Unit,
    onRequestClearStoreInput : ()->Unit
){
    // These Animatables are remembered without keys, so the entrance plays only once for as long
    // as InputAnim stays in composition. A positive translationY starts the column shifted
    // downward.
    val animY = remember { Animatable(20.dpToPxF) }
    val animAlpha = remember { Animatable(0f) }

    // containerHeight is used as the prompt row's vertical padding, not as a height. askDpSize
    // sets both the arrow icon size and the input row's side padding.
    val containerHeight = 32.dp
    val askHeight = 32.dp
    val askDpSize = 16.dp
    val askShape = RoundedCornerShape(20.dp)
    val dotDpSize = 1.dp
    Column(modifier = Modifier.graphicsLayer { translationY = animY.value; alpha = animAlpha.value }, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start){
        // The whole prompt row, text and arrow together, is one click target for
        // onRequestShuffleQuestion.
        Row(modifier = Modifier
            .padding(vertical = containerHeight)
            .onClick(onRequestShuffleQuestion)
            .align(Alignment.CenterHorizontally), horizontalArrangement = Arrangement.spacedBy( 2.dp), verticalAlignment = Alignment.Top){
            val clarifyTxt = stringResource(WordingR.string.subconscious_more_question_v2).toAnnotatedString(MoreQuestionLinkTransFormation)
            Text(text = clarifyTxt, style = TextStyle(color = ThemeLocals.localColors.current.secondaryTextColor, fontSize = 14.sp, fontWeight = FontWeight(400), lineHeight = 19.6.sp))
            Image(painter = painterResource(id = BaseR.drawable.ic_arrow_rightdown), contentDescription = "", modifier = Modifier
                .size(askDpSize)
                .align(Alignment.CenterVertically), colorFilter = ColorFilter.tint(ThemeLocals.localColors.current.primaryTextColor))
        }
        // Raising the row 8dp while the keyboard is showing keeps it clear of the keyboard edge.
        // The border comes after the padding, so it is drawn inside the 16dp side padding and the
        // 24dp bottom padding.
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),  verticalAlignment = Alignment.Top,
            modifier = Modifier
                .offset(y = if (WindowInsets.isImeVisible) (-8).dp else 0.dp)
                .padding(start = askDpSize, end = askDpSize, bottom = 24.dp)
                .border(dotDpSize, ThemeLocals.localColors.current.primaryTextColor, askShape)
        ) {
            // The field state is remembered with no key, so it is built from storeInput only once.
            // The selection is collapsed at the end of the text, so "hello" puts the cursor at 5.
            // Later stored input arrives through the effect further down.
            var inputText by remember{ mutableStateOf( TextFieldValue(storeInput ?: "", TextRange(storeInput?.length?: 0)))}
            if(WindowInsets.isImeVisible){
                // The constant key means this effect starts when the keyboard appears and is
                // cancelled when it hides. So the event is logged once each time the keyboard is
                // opened, not on every recomposition.
                LaunchedEffect(key1 = "isImeVisible") {
                    Analytics.logEvent("fortuneQuestionInputClick")
                }
            }
            val textFieldColors = TextFieldDefaults.colors(
                focusedTextColor = ThemeLocals.localColors.current.primaryTextColor,
                focusedContainerColor = Color.Transparent,
                unfocusedContainerColor = Color.Transparent,
                disabledContainerColor = Color.Transparent,
                errorContainerColor = Color.Transparent,
                focusedIndicatorColor = Color.Transparent,
                unfocusedIndicatorColor = Color.Transparent,
                cursorColor = ThemeLocals.localColors.current.secondaryTextColor,
            )
            // An edit whose result would go over 250 characters is dropped entirely, not cut
            // short. A paste that would make the text 251 characters long leaves the field
            // unchanged.
            TextField2(
                value = inputText,
                onValueChange = {
                    if(it.text.length<=250)
                        inputText = it
                },
                modifier = Modifier
                    .weight(1f)
                    .padding(start = 20.dp),
                textStyle = TextStyle(color = ThemeLocals.localColors.current.primaryTextColor, fontSize = 14.sp, fontWeight = FontWeight(400), letterSpacing = 0.42.sp, lineHeight = 19.6.sp),
                placeholder = SubconsciousComposableSingletons.askAnythingText,
                maxLines = 5,
                colors = textFieldColors,
                innerModifier = Modifier
                    .padding(vertical = 6.dp)
                    .wrapContentHeight(Alignment.CenterVertically)
            )
            // The click is placed before the 4dp padding, so the touch area also covers that
            // margin. The pill background is at least 48dp by 32dp and gets 12dp of inner side
            // padding. The current text is passed on exactly as typed.
            Box(
                modifier = Modifier
                    .align(Alignment.Bottom)
                    .onClick { onRequestAskQuestion(inputText.text) }
                    .padding(4.dp)
                    .defaultMinSize(48.dp, askHeight)
                    .background(ThemeLocals.localColors.current.primaryTextColor, CircleShape)
                    .padding(horizontal = 12.dp),
                contentAlignment = Alignment.TopStart,
            ) {
                Text(
                    text = stringResource(WordingR.string.subconscious_ask_action), modifier = Modifier
                        .align(Alignment.Center),
                    style = TextStyle(color = ThemeLocals.localColors.current.bgColor, fontSize = 14.sp, fontWeight = FontWeight(600), letterSpacing = 0.42.sp, textAlign = TextAlign.Center, lineHeight = 19.6.sp)
                )
            }
            // Whenever storeInput becomes non-null, it replaces what the user has typed and puts
            // the cursor at its end. The effect then calls the clear callback. When the caller
            // resets storeInput to null, the effect runs again but does nothing, so the same
            // stored value is never applied twice.
            LaunchedEffect(key1 = storeInput, block = {
                if(storeInput!=null)
                {
                    inputText = TextFieldValue(storeInput, TextRange(storeInput.length))
                    onRequestClearStoreInput()
                }
            })
        }
    }
    // The Unit key makes the entrance effect run once. The offset and alpha animations are
    // launched side by side so they play together.
    LaunchedEffect(key1 = Unit, block = {
        launch { animY.animateInputY() }
        launch { animAlpha.animateInputAlpha() }
    })
}

// The purchase item cell: a row with a title line, an optional discount badge, a label,
// and a bordered checkbox.
@Composable
fun PurchaseItemCell(
    modifier: Modifier,
    item: TokenProductItem,
    isActive: Boolean,
    onCheckedChanged: (Boolean) -> Unit
) {
    // The colors are read from the ThemeLocals2 composition local, so the cell follows whichever
    // theme is provided above it.
    val ColorsLocal = ThemeLocals2.colors
    val colors = ColorsLocal.current

    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.Top
    ) {
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(2.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier
                    .wrapContentHeight(
                        align = Alignment.CenterVertically,
                        unbounded = false
                    ),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                val count = item.tokens
                // Only counts above 1 use the plural string. A count of 1, 0 or a negative number
                // uses the singular one, so 5 tokens reads as plural and 1 token as singular.
                val countText = if (count > 1) {
                    stringResource(R.string.subconscious_x_questions, count.toString())
                } else {
                    stringResource(R.string.subconscious_x_question, count.toString())
                }

                Text(
                    text = countText,
                    style = TextStyle(
                        color = if (isActive) colors.primaryTextColor else colors.hintTextColor,
                        fontSize = 14.sp,
                        fontWeight = FontWeight(600),
                        letterSpacing = 0.42.sp,
                        lineHeight = 19.6.sp
                    )
                )

                val discount = item.discount
                // The discount badge appears only when the item has a discount. With no discount,
                // the title row holds just the count text.
                if (discount != null) {
                    val discountText = stringResource(R.string.billing_plan_off, discount.toInt())
                    Text(
                        text = discountText,
                        modifier = Modifier
                            .alpha(if (isActive) 1f else 0.5f)
                            .background(
                                color = Color(4294967295),
                                shape = RoundedCornerShape(4.dp)
                            )
                            .padding(horizontal = 4.dp, vertical = 2.5.dp),
                        style = TextStyle(
                            color = Color(4278190080),
                            fontSize = 10.sp,
                            fontWeight = FontWeight(600),
                            letterSpacing = 0.3.sp,
                            textAlign = TextAlign.Center,
                            lineHeight = 14.sp
                        )
                    )
                }
            }

            // A missing label shows the literal text "unknown" instead of leaving the line empty.
            val label = item.label ?: "unknown"
            Text(
                text = label,
                style = TextStyle(
                    color = if (isActive) colors.primaryTextColor else colors.hintTextColor,
                    fontSize = 10.sp,
                    fontWeight = FontWeight(400),
                    letterSpacing = 0.3.sp,
                    lineHeight = 14.sp
                )
            )
        }

        Box(
            modifier = Modifier
                .align(Alignment.CenterVertically),
            contentAlignment = Alignment.TopStart
        ) {
            // The checkbox's checked state comes only from isActive, and the cell stores nothing
            // itself. A tap only reports through onCheckedChanged, so the caller must change
            // isActive for the check mark to move.
            CheckBoxWithBorder(
                checked = isActive,
                checkedColor = colors.bgColor,
                checkColor = colors.primaryTextColor,
                borderColor = colors.noActiveColor,
                onCheckedChange = onCheckedChanged,
                modifier = Modifier.size(20.dp)
            )
        }
    }
}

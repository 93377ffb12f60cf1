package unnamed

import androidx.compose.TextField2
import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.isImeVisible
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch

import pdb.app.base.R as BaseR
import pdb.app.wording.R as WordingR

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
    // Starts 20dp below its resting place and fully transparent; the effect at the end moves it
    // into view.
    val animY = remember { Animatable(20.dpToPx) }
    val animAlpha = remember { Animatable(0f) }

    val containerHeight = 32.dp
    val askHeight = 32.dp
    val askDpSize = 16.dp
    val askShape = RoundedCornerShape(20.dp)
    val dotDpSize = 1.dp
    // The animated values are read inside the graphicsLayer block, so each frame updates the layer
    // without recomposing the column.
    Column(modifier = Modifier.graphicsLayer { translationY = animY.value; alpha = animAlpha.value }, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start){
        Row(modifier = Modifier
            .padding(vertical = containerHeight)
            .onClick(onRequestShuffleQuestion)
            .align(Alignment.CenterHorizontally), horizontalArrangement = Arrangement.spacedBy( 2.dp), verticalAlignment = Alignment.Top){
            val clarifyTxt = annotatedStringOf(stringResource(WordingR.string.subconscious_more_question_v2), MoreQuestionLinkTransFormation)
            Text(text = clarifyTxt, style = TextStyle(color = ThemeLocals.localColors.current.secondaryTextColor, fontSize = 14.sp, fontWeight = FontWeight(400), lineHeight = 19.6.sp))
            Image(painter = painterResource(id = BaseR.drawable.ic_arrow_rightdown), contentDescription = "", modifier = Modifier
                .size(askDpSize)
                .align(Alignment.CenterVertically), colorFilter = ColorFilter.tint(ThemeLocals.localColors.current.primaryTextColor))
        }
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),  verticalAlignment = Alignment.Top,
            modifier = Modifier
                .offset(y = if (WindowInsets.isImeVisible) (-8).dp else 0.dp)
                .padding(start = askDpSize, end = askDpSize, bottom = 24.dp)
                .border(dotDpSize, ThemeLocals.localColors.current.primaryTextColor, askShape)
        ) {
            // Remembered once, so storeInput only seeds the first value here; later values arrive
            // through the effect at the bottom of this row.
            var inputText by remember{ mutableStateOf( TextFieldValue(storeInput ?: "", TextRange(storeInput?.length?: 0)))}
            if(WindowInsets.isImeVisible){
                // The constant key runs this once per time the keyboard opens: the effect leaves
                // composition when the keyboard hides and starts again when it shows.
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
                placeholder = askAnythingText,
                maxLines = 5,
                colors = textFieldColors,
                innerModifier = Modifier
                    .padding(vertical = 6.dp)
                    .wrapContentHeight(Alignment.CenterVertically)
            )
            // Sends the current text as is; an empty string is passed on too.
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
            // Runs whenever storeInput changes. A non-null value replaces the field text with the
            // cursor at the end, then is cleared so it is not applied again; the null that follows
            // reruns this effect but does nothing.
            LaunchedEffect(key1 = storeInput, block = {
                if(storeInput!=null)
                {
                    inputText = TextFieldValue(storeInput, TextRange(storeInput.length))
                    onRequestClearStoreInput()
                }
            })
        }
    }
    // Keyed on Unit, so the slide and fade run once on first composition, in parallel as two child
    // coroutines.
    LaunchedEffect(key1 = Unit, block = {
        launch { animY.animateInputY() }
        launch { animAlpha.animateInputAlpha() }
    })
}

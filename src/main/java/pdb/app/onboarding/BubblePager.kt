/*
 * Shows either a text-input step or a success card, switching between them with a crossfade on
 * whether successPage is null. While it is null, the field takes focus, caps the text at maxLength
 * and reports each accepted edit through onTextChanged; a newline typed or pasted into the field
 * calls onSubmit once with the text before it. When the caller supplies a success page, an
 * animation, its title and a card with five stars and its text appear, and onRequestGoNext is
 * called. The caller owns successPage, so moving from input to success depends on it setting that
 * value after onSubmit.
 */
package pdb.app.onboarding

import androidx.compose.animation.Crossfade
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.rememberLottieComposition

import pdb.app.base.R
import pdb.app.onboarding.api.BubbleSuccessPage
import unnamed.appTextSelectionColors

/**
 * 气泡输入页：successPage 为 null 时显示输入框，否则显示成功页并请求进入下一步。
 */
@Composable
fun BubblePager(
    maxLength: Int = 250,
    placeholder: String,
    successPage: BubbleSuccessPage? = null,
    onTextChanged: (String) -> Unit,
    onSubmit: (String) -> Unit,
    onRequestGoNext: () -> Unit
) {
    Crossfade(targetState = successPage, label = "bubbleCross") { page ->
        if (page == null) {
            Column {
                // The focus requester, the text and the submitted flag are remembered inside this
                // branch, so they belong to the input screen and not to the success screen.
                val focusRequester = remember { FocusRequester() }
                val keyboardController = LocalSoftwareKeyboardController.current
                // 进入输入页时自动聚焦并弹出键盘
                LaunchedEffect(Unit) {
                    // Keyed on Unit, so typing and the recompositions it causes don't re-request
                    // focus; if no keyboard controller is available, only focus is requested.
                    focusRequester.requestFocus()
                    keyboardController?.show()
                }
                // Holds the whole TextFieldValue rather than a String, so cursor position and
                // selection survive each accepted edit.
                var textValue by remember { mutableStateOf(TextFieldValue("")) }
                // Latches after the first submit, so pressing Enter twice, or the IME sending
                // several newline edits, calls onSubmit only once while this branch stays
                // composed.
                var submitted by remember { mutableStateOf(false) }
                TextField(
                    value = textValue,
                    onValueChange = { newValue ->
                        // 回车视为提交，其余输入受 maxLength 限制
                        if (newValue.text.contains('\n')) {
                            // The edit containing the newline is never stored, so textValue.text
                            // is the last accepted text without it; typing "hi" then Enter submits
                            // "hi". Pasting text that holds a newline also counts as a submit and
                            // the pasted text is discarded.
                            if (!submitted) {
                                submitted = true
                                onSubmit(textValue.text)
                            }
                        } else if (newValue.text.length <= maxLength) {
                            // Reached only when the new text is at most maxLength characters; a
                            // longer edit is dropped whole rather than cut, so with the default
                            // 250, pasting 300 characters leaves the previous text unchanged.
                            textValue = newValue
                            // Only accepted texts are reported here, never one containing a
                            // newline or over the limit.
                            onTextChanged(newValue.text)
                        }
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 24.dp, top = 24.dp, end = 24.dp)
                        .align(Alignment.CenterHorizontally)
                        .focusRequester(focusRequester),
                    textStyle = TextStyle(
                        color = colorResource(R.color.gray_02),
                        fontSize = 16.sp,
                        fontWeight = FontWeight.SemiBold,
                        letterSpacing = 0.48.sp,
                        textAlign = TextAlign.Start,
                        lineHeight = 22.4.sp
                    ),
                    placeholder = { Text(text = placeholder) },
                    shape = RoundedCornerShape(12.dp),
                    colors = TextFieldDefaults.colors(
                        focusedTextColor = colorResource(R.color.gray_02),
                        focusedContainerColor = colorResource(R.color.bg_03),
                        unfocusedContainerColor = colorResource(R.color.bg_03),
                        cursorColor = colorResource(R.color.pbdgreen_04),
                        selectionColors = appTextSelectionColors(),
                        focusedIndicatorColor = Color.Transparent,
                        unfocusedIndicatorColor = Color.Transparent
                    )
                )
            }
        } else {
            // Here page is non-null, so its title and text can be read directly.
            Column(
                modifier = Modifier
                    .padding(top = 104.dp)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                // The composition loads from the app's assets; the animation keeps its fixed 160
                // by 176 dp box even before loading finishes, so the layout below does not shift.
                val composition by rememberLottieComposition(LottieCompositionSpec.Asset("onboarding/bubble_progress.lottie"))
                LottieAnimation(
                    composition,
                    Modifier
                        .width(160.dp)
                        .height(176.dp)
                        .align(Alignment.CenterHorizontally),
                    contentScale = ContentScale.FillWidth
                )
                Text(
                    page.title,
                    Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 24.dp),
                    style = TextStyle(
                        color = colorResource(R.color.gray_01),
                        fontSize = 16.sp,
                        fontWeight = FontWeight(400),
                        letterSpacing = 0.48.sp,
                        textAlign = TextAlign.Center,
                        lineHeight = 22.4.sp
                    )
                )
                // Padding before the background acts as an outer margin, and padding after it
                // insets the content inside the rounded card.
                Column(
                    modifier = Modifier
                        .padding(start = 24.dp, top = 56.dp, end = 24.dp)
                        .background(colorResource(R.color.bg_03), RoundedCornerShape(12.dp))
                        .padding(24.dp),
                    verticalArrangement = Arrangement.spacedBy(24.dp)
                ) {
                    Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                        // 五星评分
                        repeat(5) {
                            // The same filled star drawable is tinted and drawn five times; the
                            // rating shown does not depend on page.
                            Image(
                                painterResource(R.drawable.ic_star_gp_filled),
                                "star",
                                Modifier.size(12.dp),
                                contentScale = ContentScale.Fit,
                                colorFilter = ColorFilter.tint(colorResource(R.color.solid_viva_brightyellow))
                            )
                        }
                    }
                    Text(
                        page.text,
                        style = TextStyle(
                            color = colorResource(R.color.gray_03),
                            fontSize = 16.sp,
                            fontWeight = FontWeight(400),
                            letterSpacing = 0.48.sp,
                            lineHeight = 22.4.sp
                        )
                    )
                }
                // Keyed on page, so onRequestGoNext runs once per distinct success page rather
                // than on every recomposition, and it runs as soon as the page is composed without
                // waiting for the animation or the fade, so any pause before moving on is up to
                // the caller.
                LaunchedEffect(page) {
                    onRequestGoNext()
                }
            }
        }
    }
}

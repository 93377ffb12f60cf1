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

fun getTextFieldValue(state: MutableState<TextFieldValue>) = state.value

fun setTextFieldValue(state: MutableState<TextFieldValue>, value: TextFieldValue) {
    state.value = value
}

@Composable
fun MainTopBar(
    modifier: Modifier = Modifier,
    remainCount: Int,
    syncState: LoadState2 = LoadState2.NONE,
    onRequestFinish: () -> Unit,
    onRequestSyncTokens: () -> Unit,
) {
    val colors = LocalColors.current
    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart
    ) {
        // Size comes before onClick and padding, so the whole 44dp square takes taps while the
        // arrow is drawn in the inner 24dp (44 minus 10 on each side).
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
        // onClick sits before background and padding, so taps land anywhere on the badge. The 24dp
        // minimum keeps one digit inside a full circle; wider counts stretch it into a pill.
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
            SlideAnimTextString(
                modifier = Modifier.align(Alignment.Center),
                animValue = remainCount.toString(),
                style = TextStyle(
                    fontSize = 12.sp,
                    lineHeight = 16.8.sp,
                    fontWeight = FontWeight(600),
                    color = colors.primaryTextColor,
                    letterSpacing = 0.24.sp
                ),
            )
            // The spinner is drawn after the count, so it sits on top of it in the centre rather
            // than replacing it.
            if (syncState == LoadState2.LOADING) {
                CpLoadingView(
                    modifier = Modifier
                        .align(Alignment.Center)
                        ,
                    color = colors.primaryTextColor,
                    dp = 16
                )
            }
        }
    }
}

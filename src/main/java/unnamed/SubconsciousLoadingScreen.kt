/*
 * Builds a loading screen as one top-to-bottom column: a close icon slot, a title, the ask text, a
 * looping raw video and a rotating hint line, with buttons and analytics events added once the
 * state is SUCCESS. Time drives two pieces of remembered state. One is the video's alpha, which
 * stays at zero until a one-second effect sets it to one. The other is an index into bottomHint
 * that steps forward every two seconds. The video's window position is passed up through
 * onVideoPlaced so the caller can place content relative to it.
 */
package unnamed

import android.net.Uri
import androidx.compose.animation.Crossfade
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import pdb.app.base.R
import pdb.app.compose.widgets.VideoView
import pdb.app.fundation.R.raw

// Loading screen: the title, the ask text, the video with its fade-in, the rotating
// hint and, once the state is SUCCESS, the action buttons.
@Composable
fun SubconsciousLoadingScreen(
    state: LoadState,
    title: String,
    askContent: String,
    showNotifyMe: Boolean,
    bottomHint: List<String>,
    onNotifyMeClick: () -> Unit,
    onDismissClick: () -> Unit,
    onCloseClick: () -> Unit,
    onVideoPlaced: (Offset) -> Unit,
) {
    Column(
        modifier = Modifier.statusBarsPadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        // The close icon exists only in SUCCESS. In every other state a 44dp spacer takes its
        // place, so the title and everything under it keep the same vertical position when the
        // state switches.
        if (state == LoadState.SUCCESS) {
            Image(
                contentDescription = "",
                painter = painterResource(id = R.drawable.ic_close_24),
                modifier =
                    Modifier
                        .size(44.dp)
                        .appClickable(onCloseClick)
                        .padding(10.dp),
                contentScale = ContentScale.FillBounds,
                colorFilter = ColorFilter.tint(ThemeLocals2.colors.current.primaryTextColor)
            )
        } else {
            Spacer(modifier = Modifier.size(44.dp))
        }

        // The title uses the secondary hint colour and the ask text below uses the primary text
        // colour. Each is centred on its own through align, because the column aligns to Start.
        Text(
            text = title,
            style =
                TextStyle(
                    color = ThemeLocals2.colors.current.secondaryHintColor,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Normal,
                    fontStyle = FontStyle.Italic,
                    letterSpacing = 0.42.sp,
                    textAlign = TextAlign.Center,
                    lineHeight = 19.6.sp
                ),
            modifier =
                Modifier
                    .padding(start = 24.dp, top = 16.dp, end = 24.dp)
                    .align(Alignment.CenterHorizontally)
        )

        Text(
            text = askContent,
            style =
                TextStyle(
                    color = ThemeLocals2.colors.current.primaryTextColor,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Normal,
                    fontStyle = FontStyle.Italic,
                    letterSpacing = 0.56.sp,
                    textAlign = TextAlign.Center,
                    lineHeight = 19.6.sp
                ),
            modifier =
                Modifier
                    .padding(start = 48.dp, top = 4.dp, end = 48.dp, bottom = 24.dp)
                    .align(Alignment.CenterHorizontally)
        )

        // Remembered, so the alpha survives recomposition. If the screen leaves composition and
        // comes back, it starts again at 0.
        var videoAlpha by remember { mutableFloatStateOf(0.0f) }
        var videoModifier =
            Modifier
                .height(300.dp)
                .alpha(videoAlpha)
                .aspectRatio(1f)
                .align(Alignment.CenterHorizontally)
                .onGloballyPositioned {
                    // Reports the video's top-left corner in window coordinates on every layout
                    // pass that positions it, so the callback can fire more than once.
                    onVideoPlaced(it.localToWindow(Offset.Zero))
                }
        val context = LocalContext.current
        // When RawResources.getUri yields null, Uri.EMPTY is passed instead of a null uri.
        VideoView(
            modifier = videoModifier,
            uri =
                RawResources
                    .getUri(raw.subconscious_animaiton, context.resources) ?: Uri.EMPTY,
            lifecycle = LocalLifecycleOwner.current.lifecycle,
        )

        // Keyed on Unit, so it runs once per entry into composition and recompositions don't
        // restart it. After 1000 ms the alpha changes directly from 0 to 1, with no animation in
        // between.
        LaunchedEffect(Unit) {
            delay(1000)
            videoAlpha = 1F
        }

        Box(
            modifier = Modifier.fillMaxWidth().align(Alignment.CenterHorizontally),
            contentAlignment = Alignment.TopStart
        ) {
            // Stays at the last index once reached. If bottomHint is swapped, this index is not
            // reset.
            var hintIndex by remember { mutableIntStateOf(0) }
            // Advances one step every 2000 ms until the last index. With three hints the index is
            // 0 at start, 1 at 2s and 2 at 4s, then the loop ends. With an empty list, size - 1 is
            // -1, so the loop never runs. A new bottomHint restarts the effect from the current
            // index.
            LaunchedEffect(bottomHint) {
                while (hintIndex < bottomHint.size - 1) {
                    delay(2000)
                    hintIndex += 1
                }
            }

            // getOrNull gives null for an empty list, or when a new, shorter list leaves the index
            // out of range, so nothing here throws.
            val currentText = bottomHint.getOrNull(hintIndex)
            // Crossfade blends each old hint into the next. The 34dp minimum height keeps the area
            // from collapsing when the text is empty.
            Crossfade(
                label = "hint",
                targetState = currentText,
                modifier =
                    Modifier
                        .padding(start = 48.dp, top = 24.dp, end = 48.dp, bottom = 24.dp)
                        .defaultMinSize(minHeight = 34.dp)
                        .align(Alignment.TopCenter)
            ) {
                // A null hint shows as an empty string.
                Text(
                    text = it ?: "",
                    color = ThemeLocals2.colors.current.primaryTextColor,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Normal,
                    fontStyle = FontStyle.Italic,
                    letterSpacing = 0.56.sp,
                    lineHeight = 19.6.sp,
                    textAlign = TextAlign.Center
                )
            }
        }

        if (state == LoadState.SUCCESS) {
            // The constant key makes this log once each time the SUCCESS branch enters
            // composition. If the state leaves SUCCESS and returns, the event is logged again.
            LaunchedEffect("fortuneUnresolvedShow") { Analytics3.logEvent("fortuneUnresolvedShow") }
            if (showNotifyMe) {
                // Logged only while showNotifyMe is true, with the same once-per-entry rule as the
                // event above.
                LaunchedEffect("fortuneUnresolvedNotiShow") {
                    Analytics3.logEvent("fortuneUnresolvedNotiShow")
                }
                // Present only when showNotifyMe is set. Its container takes the primary text
                // colour and its click goes straight to onNotifyMeClick.
                Button(
                    modifier = Modifier.align(Alignment.CenterHorizontally),
                    shape = CircleShape,
                    colors = ButtonDefaults.textButtonColors(containerColor = ThemeLocals2.colors.current.primaryTextColor),
                    onClick = onNotifyMeClick,
                    contentPadding = PaddingValues(horizontal = 24.dp, vertical = 15.dp),
                ) {
                    Text(
                        text = "预约提醒",
                        fontWeight = FontWeight.Normal,
                        textAlign = TextAlign.Center,
                        fontSize = 16.sp,
                        style = TextStyle(lineHeight = 20.sp),
                    )
                }
            }

            // Shown in every SUCCESS state, whatever showNotifyMe is. The transparent container
            // and the 12dp top gap set it apart from the filled button above.
            Button(
                modifier =
                    Modifier.padding(top = 12.dp).align(Alignment.CenterHorizontally),
                shape = CircleShape,
                colors = ButtonDefaults.textButtonColors(containerColor = Color.Transparent),
                contentPadding = PaddingValues(horizontal = 24.dp, vertical = 15.dp),
                onClick = onDismissClick,
            ) {
                Text(
                    text = "知道了",
                    textAlign = TextAlign.Center,
                    fontSize = 16.sp,
                    letterSpacing = 0.48.sp,
                    style = TextStyle(lineHeight = 20.sp),
                )
            }
        }
    }
}

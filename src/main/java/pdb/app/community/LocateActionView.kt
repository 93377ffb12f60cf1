/*
 * Shows a dismissible Compose banner inside an Android View: a close icon, a message with the
 * country filled in, and a pill-shaped locate button. Everything drawn comes from `state`, which
 * is snapshot state, so the host only needs to assign it or call updateState to recompose Content.
 * The host also sets the two click callbacks. Closing runs the callback and then hides the banner
 * on its own, while the locate button pulses its opacity as long as the load state is LOADING.
 */
package pdb.app.community

import android.content.Context
import android.util.AttributeSet
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import pdb.app.base.R
import pdb.app.compose.WrapperComposeView
import pdb.app.wording.R as WordingR
import unnamed.LoadState
import unnamed.LocationActionState

class LocateActionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : WrapperComposeView(context, attrs, defStyleAttr) {

    /**
     * Read at click time, so the host can swap it at any point; if it is null, tapping the locate
     * pill does nothing.
     */
    var onLocateClick: (() -> Unit)? = null
    /**
     * Invoked before the banner hides itself, so the handler still sees `state.visible` as true.
     */
    var onCloseClick: (() -> Unit)? = null

    /**
     * Starts with country set to "" and every other field at the LocationActionState defaults.
     */
    var state by mutableStateOf(
        LocationActionState(
            country = "",
        )
    )

    /**
     * Reads the current value, applies the transform and writes the result back in one call, e.g.
     * updateState { copy(visible = true) } keeps every other field as it was.
     */
    fun updateState(action: LocationActionState.() -> LocationActionState) {
        state = state.action()
    }

    @Composable
    override fun Content() {
        // When `visible` changes, the whole row animates in or out rather than appearing or
        // vanishing at once.
        AnimatedVisibility(visible = state.visible) {
            Row(
                modifier = Modifier.background(
                    brush = Brush.horizontalGradient(
                        listOf(
                            colorResource(R.color.pbdgreen_03),
                            colorResource(R.color.pbdgreen_02),
                        )
                    )
                ),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                // clickable comes before size, so the full 48dp box takes taps, while the 16dp
                // padding leaves the icon 16dp to draw in.
                Icon(
                    painter = painterResource(id = R.drawable.ic_new_close),
                    contentDescription = "close",
                    modifier = Modifier
                        .clickable {
                            onCloseClick?.invoke()
                            // The banner hides itself here, so the host does not have to. A later
                            // update that sets visible back to true shows it again.
                            state = state.copy(visible = false)
                        }
                        .size(48.dp)
                        .padding(16.dp)
                        .align(Alignment.CenterVertically),
                    tint = colorResource(R.color.backtrans_90),
                )
                // weight(1f) gives the message all leftover width, so the locate pill keeps its
                // natural width at the end of the row.
                Text(
                    text = stringResource(WordingR.string.community_locate_action_content, state.country),
                    fontSize = 12.sp,
                    style = TextStyle(
                        lineHeight = 16.8.sp,
                        fontWeight = FontWeight(400),
                        letterSpacing = 0.24.sp,
                    ),
                    color = colorResource(R.color.backtrans_90),
                    modifier = Modifier
                        .weight(1f)
                        .padding(vertical = 8.dp)
                        .align(Alignment.CenterVertically),
                )
                // The locate button pulses while a request is loading
                val alpha = if (state.state == LoadState.SUCCESS) 1f else {
                    // The transition is only remembered in this branch, so it exists only while
                    // LOADING. Any state other than SUCCESS or LOADING also falls through to full
                    // opacity.
                    if (state.state == LoadState.LOADING) {
                        val infiniteTransition = rememberInfiniteTransition(label = "stateBg")
                        // Goes from 1 down to 0.3 over 500ms and then reverses, so one full pulse
                        // takes 1000ms.
                        val alphaState = infiniteTransition.animateFloat(
                            initialValue = 1f,
                            targetValue = 0.3f,
                            animationSpec = infiniteRepeatable(
                                animation = tween(
                                    durationMillis = 500,
                                    easing = FastOutSlowInEasing,
                                ),
                                repeatMode = RepeatMode.Reverse,
                            ),
                            label = "stateBgAlpha",
                        )
                        alphaState.value
                    } else 1f
                }
                // The outer 16dp padding sits outside alpha, background and clickable, so that gap
                // is neither painted nor tappable. The fade covers the pill and its text together,
                // and RoundedCornerShape(50) rounds the ends fully.
                Text(
                    text = stringResource(WordingR.string.community_locate_action_text),
                    fontSize = 12.sp,
                    style = TextStyle(
                        lineHeight = 16.8.sp,
                        fontWeight = FontWeight(400),
                        letterSpacing = 0.36.sp,
                    ),
                    color = colorResource(R.color.gray_02),
                    modifier = Modifier
                        .padding(horizontal = 16.dp)
                        .alpha(alpha)
                        .background(
                            color = colorResource(R.color.bg_02),
                            shape = RoundedCornerShape(50),
                        )
                        .clickable {
                            // The tap only reaches the callback and changes no state here, so the
                            // host has to push LOADING and later SUCCESS itself.
                            onLocateClick?.invoke()
                        }
                        .padding(horizontal = 10.dp, vertical = 5.dp)
                        .align(Alignment.CenterVertically),
                )
            }
        }
    }
}

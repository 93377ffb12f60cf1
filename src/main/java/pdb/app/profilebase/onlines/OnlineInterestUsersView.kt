/*
 * Shows a card of online users inside a view that hosts Compose content, with a trailing "see
 * more" tile, driven by one observable OnlineInterestState. Callers replace `state` or transform
 * it through `updateState`; each write goes into a Compose state holder, so `Content` recomposes
 * with the new values. Taps reach the host only through the two nullable callbacks. When the load
 * state is EMPTY the card slides away and may be replaced by a blank spacer.
 */
package pdb.app.profilebase.onlines

import android.content.Context
import android.util.AttributeSet
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import pdb.app.base.R
import pdb.app.compose.WrapperComposeView
import pdb.app.repo.user.UserItem
import pdb.app.wording.R.string
import unnamed.LoadState
import unnamed.MathUtils
import unnamed.OnlineInterestState
import unnamed.OnlineUserItem
import unnamed.SeeMoreLooperCover

class OnlineInterestUsersView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    style: Int = 0
) : WrapperComposeView(context, attributeSet, style) {

    /**
     * Called from the "see more" tile; while null, tapping that tile does nothing.
     */
    var onRequestSeeMore: (() -> Unit)? = null
    /**
     * Receives the UserItem of the tapped entry; while null, user taps are ignored.
     */
    var onRequestViewUser: ((UserItem) -> Unit)? = null

    /**
     * Backing Compose state; reading `.value` during composition is what lets a later write
     * trigger recomposition.
     */
    private val stateHolder = mutableStateOf(OnlineInterestState())

    var state: OnlineInterestState
        get() = stateHolder.value
        set(value) {
            stateHolder.value = value
        }

    /**
     * Reads the current state, applies the transform and writes the result back through the
     * `state` setter, so the change recomposes like a direct assignment.
     */
    fun updateState(action: OnlineInterestState.() -> OnlineInterestState) {
        state = state.action()
    }

    @Composable
    override fun Content() {
        // Shown for every load state except EMPTY; the spacer block below needs EMPTY, so at most
        // one of the two is visible.
        AnimatedVisibility(
            visible = state.loadState != LoadState.EMPTY,
            enter = slideInVertically(),
            exit = slideOutVertically()
        ) {
            // BoxWithConstraints is used so `maxWidth` is known when the tile size is computed.
            BoxWithConstraints(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(
                        state.captionStyle ?: Color.Unspecified,
                        RoundedCornerShape(8.dp)
                    )
                    .padding(state.contentPadding)
            ) {
                // 24dp is taken off the available width before it is split into four.
                val contentWidth: Dp = maxWidth - 24.dp
                // Item width derives from a quarter of the row width; item height keeps a 3:4 ratio
                val itemSize = Dp(MathUtils.coerce((contentWidth / 4).value, 36.dp.value))
                // Despite its name this value is used as the tile height. With a width of 80dp (a
                // 344dp maximum gives 320dp of content width, and a quarter of that is 80dp), the
                // height is 80 × 4 / 3 ≈ 106.7dp.
                val itemGap = (itemSize * 4) / 3
                Column(
                    horizontalAlignment = Alignment.Start,
                    verticalArrangement = Arrangement.Top
                ) {
                    // A null caption renders as an empty string. A supplied `titleStyle` replaces
                    // the whole default style, including the gray_01 fallback colour.
                    Text(
                        text = state.caption.orEmpty(),
                        style = state.titleStyle ?: TextStyle(
                            color = state.captionStartStyle ?: colorResource(id = R.color.gray_01),
                            fontSize = 14.sp,
                            fontWeight = FontWeight(400),
                            letterSpacing = 0.42.sp,
                            lineHeight = 19.6.sp,
                        )
                    )
                    Row(
                        modifier = Modifier.padding(top = 16.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // One tile per user in list order, each sharing the computed width and
                        // height.
                        for (item in state.users) {
                            OnlineUserItem(
                                itemSize,
                                itemGap,
                                item,
                                state.captionEndStyle ?: colorResource(id = R.color.gray_02),
                                state.iconStartStyle,
                                onClick = { onRequestViewUser?.invoke(item) },
                            )
                        }
                        // The "see more" tile is added only when thumbnails are non-null; an empty
                        // list still shows it with no cover.
                        if (state.thumbnails != null) {
                            OnlineUserMoreItem(
                                width = itemSize,
                                height = itemGap,
                                state.thumbnails,
                                state.iconEndStyle,
                                onClick = { onRequestSeeMore?.invoke() },
                            )
                        }
                    }
                }
            }
        }
        // Shown only when the card is hidden as EMPTY and a positive spacer size is set; otherwise
        // the view takes no space.
        AnimatedVisibility(
            visible = (state.loadState == LoadState.EMPTY && state.spacerSize > 0.dp),
            enter = slideInVertically(),
            exit = slideOutVertically()
        ) {
            Spacer(modifier = Modifier.size(state.spacerSize))
        }
    }

    /**
     * Builds the trailing tile. Box draws later children on top, so the optional cover comes
     * first, then a translucent overlay, then the circled arrow. The caption under the tile always
     * uses the "see more" string.
     */
    @Composable
    fun OnlineUserMoreItem(
        width: Dp,
        height: Dp = width,
        cover: List<Any>?,
        textColor: Color?,
        onClick: () -> Unit
    ) {
        Column(
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.Top
        ) {
            // The clip rounds the drawn layers and also the click ripple, because `clickable`
            // comes after `clip`.
            Box(
                modifier = Modifier
                    .size(width, height)
                    .clip(RoundedCornerShape(8.dp))
                    .clickable { onClick() }
            ) {
                // With no cover the tile shows only the overlay and the arrow.
                cover?.let {
                    SeeMoreLooperCover(
                        cover = it,
                        width = width,
                        height = height,
                    )
                }
                // Covers the full tile so the arrow stays readable over any cover image.
                Spacer(
                    modifier = Modifier
                        .size(width, height)
                        .background(colorResource(id = R.color.backtrans_30))
                )
                Box(
                    modifier = Modifier
                        .size(32.dp)
                        .border(1.dp, Color.White, CircleShape)
                        .align(Alignment.Center)
                ) {
                    Icon(
                        modifier = Modifier.align(Alignment.Center),
                        painter = painterResource(id = R.drawable.ic_arrow_16),
                        contentDescription = "arrow",
                        tint = Color.White,
                    )
                }
            }
            // A null `textColor` falls back to gray_03.
            Text(
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .padding(top = 12.dp),
                text = stringResource(id = string.online_user_see_more),
                style = TextStyle(
                    color = textColor ?: colorResource(id = R.color.gray_03),
                    fontSize = 12.sp,
                    fontWeight = FontWeight(400),
                    letterSpacing = 0.24.sp,
                    lineHeight = 16.8.sp
                ),
            )
        }
    }
}

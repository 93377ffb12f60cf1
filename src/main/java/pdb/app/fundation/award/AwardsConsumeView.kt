/*
 * Renders an award-sending bottom sheet from a single nullable state snapshot and passes user
 * actions back through nullable callback properties. A caller writes an AwardsConsumeState into
 * `state`; Content collects it and redraws the whole sheet whenever a new value arrives. The sheet
 * has an optional shortcut chip, a title row, an optional group-member picker, a paged grid of
 * awards with page dots, and a send row. Taps are forwarded to the callbacks without changing
 * anything locally, except the recharge link, which calls Router directly. Because of this, the
 * caller must push an updated state for any tap to become visible.
 */
package pdb.app.fundation.award

import android.content.Context
import android.util.AttributeSet
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSizeIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.flow.MutableStateFlow
import pdb.app.base.R
import pdb.app.base.router.Router
import pdb.app.compose.WrapperComposeView
import pdb.app.repo.award.Award
import pdb.app.repo.user.UserItem
import pdb.app.wording.R.string
import unnamed.AvatarImage
import unnamed.AwardsConsumeState
import unnamed.BottomSheetDecor
import unnamed.ButtonLambdas
import unnamed.CoinText
import unnamed.LoadState
import unnamed.LoadStateView
import unnamed.LottieElseImage
import unnamed.SheetTitleWithQuestion
import unnamed.formatCount

/**
 * Compose-backed view whose content is driven entirely by `state`. Callers can assign the
 * callbacks at any time, because each one is looked up with `?.invoke` when the tap happens.
 */
internal class AwardsConsumeView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : WrapperComposeView(context, attrs, defStyleAttr) {

    /**
     * Receives the currently selected award from the send button, which can only be tapped while
     * an award is selected and the load state is SUCCESS.
     */
    var onSendClick: ((Award) -> Unit)? = null
    /**
     * Tapping a grid card only reports the award here. The border and the send button react only
     * after the caller writes a new state with a matching selectedAward.
     */
    var onAwardSelected: ((Award) -> Unit)? = null
    var onErrorClick: (() -> Unit)? = null
    /**
     * Invoked by the question action of the sheet title.
     */
    var onWikiClick: (() -> Unit)? = null
    /**
     * Receives the currently picked group user, or null when no member has been picked yet.
     */
    var onPickUserClick: ((UserItem?) -> Unit)? = null
    /**
     * Receives awardUserId and state.name from the shortcut chip. The name may be null.
     */
    var onAwardToUserClick: ((String, String?) -> Unit)? = null
    /**
     * While this holds null, Content draws nothing at all.
     */
    val state = MutableStateFlow<AwardsConsumeState?>(null)


    @Composable
    override fun Content() {
        // Collecting the flow makes every new state value recompose the sheet. The early return
        // leaves the view empty until the first non-null value.
        val state = this.state.collectAsState().value ?: return
        Column {
            val userId = state.awardUserId
            // The id is copied into a local so the click lambda captures the smart-cast non-null
            // value. The chip appears only when the state carries a user id.
            if (userId != null) {
                // Shortcut chip for awarding the given user directly
                Row(
                    Modifier
                        .clickable { onAwardToUserClick?.invoke(userId, state.name) }
                        .padding(end = 8.dp, bottom = 20.dp)
                        .background(colorResource(R.color.content_bg), RoundedCornerShape(20.dp, 4.dp, 4.dp, 20.dp))
                        .align(Alignment.End)
                ) {
                    // An Unspecified tint keeps the drawable's own colours instead of recolouring
                    // it in one colour.
                    Icon(
                        ImageVector.vectorResource(R.drawable.ic_award_colorful), "Award",
                        Modifier.padding(start = 12.dp, top = 10.dp, bottom = 10.dp).size(20.dp),
                        tint = Color.Unspecified
                    )
                    Icon(
                        ImageVector.vectorResource(R.drawable.ic_arrow_16), "Arrow",
                        Modifier.padding(start = 4.dp, end = 12.dp).size(16.dp).align(Alignment.CenterVertically),
                        tint = colorResource(R.color.gray_05)
                    )
                }
            }
            BottomSheetDecor {
                Box(Modifier.fillMaxWidth()) {
                    SheetTitleWithQuestion(Modifier.align(Alignment.TopCenter), stringResource(string.award)) {
                        onWikiClick?.invoke()
                    }
                    // Anchored to the top end of the same Box as the centred title, so the two
                    // overlap in one row rather than stacking.
                    Text(
                        stringResource(string.common_recharge), Modifier
                            .align(Alignment.TopEnd)
                            .clickable {
                                // Opens the coin purchase flow through Router rather than through
                                // a callback, so the host of this view is not notified.
                                Router.showBuyCoins()
                            }
                            .padding(16.dp, 8.dp), colorResource(R.color.pbdgreen_04), 16.sp, fontWeight = FontWeight.SemiBold, letterSpacing = 0.48.sp, textAlign = TextAlign.Center
                    )
                }
                // The "sent to" picker row is shown only when the state asks for it.
                if (state.showPickGroupUser) {
                    Row(
                        Modifier.padding(start = 16.dp, top = 16.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        Text(
                            stringResource(string.sent_to_), Modifier.align(Alignment.CenterVertically),
                            style = TextStyle(
                                color = colorResource(R.color.gray_02), fontSize = 14.sp, fontWeight = FontWeight(400),
                                letterSpacing = 0.42.sp, lineHeight = 19.6.sp
                            )
                        )


                        // With no member picked, the border, label and arrow all use the accent
                        // colour and the label falls back to the select-member text. Once a member
                        // is picked, they switch to gray and show the avatar and name.
                        Row(
                            Modifier.clickable { onPickUserClick?.invoke(state.pickedGroupUser) }
                                .border(1.dp, if (state.pickedGroupUser == null) colorResource(R.color.pbdgreen_04) else Color.Unspecified, CircleShape)
                                .padding(horizontal = 10.dp, vertical = 5.5.dp), verticalAlignment = Alignment.Top
                        ) {
                            state.pickedGroupUser?.let {
                                // An empty string is passed when the user has no cover URL.
                                AvatarImage(it.coverUrl() ?: "", Modifier.size(20.dp).align(Alignment.CenterVertically))
                            }
                            Text(
                                state.pickedGroupUser?.name() ?: stringResource(string.select_member), Modifier.align(Alignment.CenterVertically),
                                overflow = TextOverflow.Ellipsis, maxLines = 1,
                                style = TextStyle(
                                    color = if (state.pickedGroupUser == null) colorResource(R.color.pbdgreen_04) else colorResource(R.color.gray_02),
                                    fontSize = 12.sp, fontWeight = FontWeight(400), letterSpacing = 0.24.sp, lineHeight = 16.8.sp
                                )
                            )
                            Icon(
                                painterResource(R.drawable.ic_arrow_16), "arrow", Modifier.align(Alignment.CenterVertically),
                                tint = if (state.pickedGroupUser == null) colorResource(R.color.pbdgreen_04) else colorResource(R.color.gray_04)
                            )
                        }

                    }
                }
                // The page count is read through a lambda, so the pager follows the current size
                // of awardsPager. An empty list gives zero pages and no dots.
                val pagerState = rememberPagerState(initialPage = 0) { state.awardsPager.size }
                Box(Modifier.fillMaxWidth()) {
                    HorizontalPager(
                        pagerState, Modifier.padding(horizontal = 16.dp).requiredSizeIn(minHeight = 256.dp).align(Alignment.TopStart),
                    ) { page ->
                        val awardPage = state.awardsPager[page]
                        LazyVerticalGrid(
                            GridCells.Fixed(4),
                            Modifier.align(Alignment.TopStart).padding(top = 16.dp).requiredSizeIn(minHeight = 256.dp),
                            verticalArrangement = Arrangement.spacedBy(12.dp)
                        ) {
                            // Each page lays out its own items in four fixed columns. For example,
                            // 10 items give rows of 4, 4 and 2.
                            items(awardPage.items) { award ->
                                val selected = award.id == state.selectedAward?.id
                                Card(
                                    onClick = { onAwardSelected?.invoke(award) },
                                    colors = CardDefaults.cardColors(containerColor = Color.Transparent),
                                    border = BorderStroke(1.dp, if (selected) colorResource(R.color.pbdgreen_04) else Color.Unspecified)
                                ) {
                                    // Uses the Lottie animation, with the preview URL as the image
                                    // fallback. An empty string is passed when there is no
                                    // preview.
                                    LottieElseImage(
                                        award.lottie, award.preview ?: "",
                                        Modifier.align(Alignment.CenterHorizontally).padding(top = 12.dp).size(48.dp, 48.dp)
                                    )
                                    Text(
                                        award.name, Modifier.padding(12.dp, 8.dp).fillMaxWidth(),
                                        colorResource(R.color.gray_02), 12.sp,
                                        textAlign = TextAlign.Center, overflow = TextOverflow.Ellipsis, maxLines = 1
                                    )
                                    // Shows the state's coin icon next to the award price after it
                                    // passes through formatCount.
                                    CoinText(
                                        Modifier.padding(bottom = 12.dp).align(Alignment.CenterHorizontally),
                                        state.coinUrl, formatCount(award.formatPrice)
                                    )
                                }
                            }
                        }
                    }
                    // Drawn after the pager in the same Box, so it sits on top of the grid at the
                    // top centre while loading or on error.
                    LoadStateView(Modifier.align(Alignment.TopCenter).fillMaxWidth(), state.loadState)
                }
                // Page indicator dots
                Row(Modifier.fillMaxWidth().padding(vertical = 20.dp), horizontalArrangement = Arrangement.Center) {
                    // Draws one dot per page and highlights the dot whose index equals the pager's
                    // current page.
                    repeat(pagerState.pageCount) { i ->

                        Box(
                            Modifier.padding(horizontal = 4.dp).clip(CircleShape).background(if (pagerState.currentPage == i) colorResource(R.color.pbdgreen_04) else colorResource(R.color.gray_05)).size(5.dp)
                        )
                    }
                }
                Row(Modifier.fillMaxWidth().padding(bottom = 24.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                    // The weight lets the title take the width the button leaves, wrapping to at
                    // most two lines. The title is blank when nothing is selected.
                    Text(
                        state.selectedAward?.title ?: "",
                        Modifier.align(Alignment.CenterVertically).padding(horizontal = 16.dp).weight(1f),
                        colorResource(R.color.gray_04), 14.sp,
                        fontWeight = FontWeight.Normal, textAlign = TextAlign.Start, overflow = TextOverflow.Ellipsis, maxLines = 2
                    )
                    // Sending needs both a selection and a SUCCESS load state. For example, a
                    // selected award during loading keeps the button disabled.
                    val enabled = state.selectedAward != null && state.loadState == LoadState.SUCCESS
                    // The modifier alpha of 0.3 applies on top of the disabled container colour's
                    // own 0.3 alpha, so a disabled button is dimmer than either value alone. The
                    // click reads selectedAward again before it calls onSendClick.
                    Button(
                        onClick = {
                            state.selectedAward?.let { award ->
                                onSendClick?.invoke(award)
                            }
                        },
                        modifier = Modifier.padding(horizontal = 16.dp).defaultMinSize(minHeight = 40.dp).align(Alignment.CenterVertically).alpha(if (enabled) 1f else 0.3f),
                        enabled = enabled,
                        shape = RoundedCornerShape(50),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = colorResource(R.color.pbdgreen_04),
                            disabledContainerColor = colorResource(R.color.pbdgreen_04).copy(alpha = 0.3f)
                        ),
                        contentPadding = PaddingValues(16.dp, 10.dp),
                        content = ButtonLambdas.sendLabel
                    )
                }
            }
        }
    }
}

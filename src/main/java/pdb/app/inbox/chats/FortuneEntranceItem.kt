/*
 * Draws a clickable chat-list row that leads to the subconscious screen. The row shows an
 * endlessly looping Lottie icon with an optional unread badge, a title, a description and a
 * trailing arrow. Its visibility and texts come from the fortune-telling config in the tab's view
 * model, observed as LiveData, so the row animates in or out as that config changes. The unread
 * count comes separately from the tab's scrollState LiveData. Clicking logs an analytics event and
 * then routes.
 */
package pdb.app.inbox.chats

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.LottieConstants
import com.airbnb.lottie.compose.rememberLottieComposition
import pdb.app.base.R
import pdb.app.base.router.Router
import pdb.app.wording.R as WordingR
import unnamed.Analytics2
import unnamed.Badge
import unnamed.onClick

/**
 * Exposed as an invoke operator extension on LazyItemScope, so it can only be called from inside a
 * lazy list item's content.
 */
class FortuneEntranceItem(private val tab: HomeChatsV2Tab) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // This is null until the LiveData holds a value, and the reads below treat null as hidden
        // and fall back to string resources.
        val model = HomeChatsV2Tab.chatsViewModelOf(tab=tab).fortuneTellingConfig().observeAsState().value
        // Only an explicit true shows the row; a null config or a false flag keeps it hidden.
        AnimatedVisibility(visible = model?.showEntrance == true) {
            Row(
                modifier = Modifier
                    .onClick {
                        // Logged on every click, before the navigation call.
                        Analytics2.logEvent("chatFortuneClick")
                        Router.toSubconscious()
                    }
                    .padding(16.dp),
                horizontalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                Box(modifier = Modifier.size(60.dp), contentAlignment = Alignment.TopStart) {
                    LottieAnimation(
                        composition = rememberLottieComposition(
                            LottieCompositionSpec.Asset("subconscious/lottie_subconscious.json")
                        ).value,
                        modifier = Modifier.size(60.dp),
                        iterations = LottieConstants.IterateForever,
                        contentScale = ContentScale.FillBounds,
                    )
                    // A null state or a null subconscious count becomes 0, which hides the badge.
                    val counter = tab.scrollState.observeAsState().value?.subconscious ?: 0
                    // Unread badge; its display is logged once per composition
                    if (counter > 0) {
                        Badge(
                            modifier = Modifier
                                .align(Alignment.TopEnd)
                                .offset(2.dp, (-2).dp),
                            count = 1,
                            borderColor = colorResource(id = R.color.content_bg),
                        )
                        // Keyed on Unit, so it runs when the badge enters composition, not on
                        // recompositions; if the counter drops to 0 and rises again, the block
                        // re-enters composition and logs a second time.
                        LaunchedEffect(Unit) {
                            Analytics2.logEvent("chatFortuneUnreadShow")
                        }
                    }
                }
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .align(Alignment.CenterVertically),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // The config's title wins, and the localized resource is used when either the
                    // config or its title is null; the description below follows the same rule.
                    Text(
                        text = model?.entranceTitle ?: stringResource(id = WordingR.string.subconscious_main_title),
                        style = TextStyle(
                            color = colorResource(id = R.color.premium_main),
                            fontSize = 16.sp,
                            fontWeight = FontWeight(600),
                            letterSpacing = 0.48.sp,
                            lineHeight = 22.4.sp,
                        ),
                    )
                    Text(
                        text = model?.entranceDesc ?: stringResource(id = WordingR.string.subconscious_chat_entrance_desc),
                        style = TextStyle(
                            color = colorResource(id = R.color.gray_04),
                            fontSize = 14.sp,
                            fontWeight = FontWeight(400),
                            letterSpacing = 0.42.sp,
                            lineHeight = 19.6.sp,
                        ),
                    )
                }
                // The empty contentDescription gives the arrow no spoken label, and the gray tint
                // is drawn over the drawable's own colors.
                Image(
                    painter = painterResource(id = R.drawable.ic_arrow_16),
                    contentDescription = "",
                    modifier = Modifier
                        .size(24.dp)
                        .align(Alignment.CenterVertically),
                    contentScale = ContentScale.FillBounds,
                    colorFilter = ColorFilter.tint(
                        color = colorResource(id = R.color.gray_02),
                    )
                )
            }
        }
    }
}

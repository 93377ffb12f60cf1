/*
 * Fills a horizontal lazy row with a leading edge item, then up to four entrance cards, then a
 * trailing edge item. Each card is added only when its field in SoulScreenState is non-null. Cards
 * share a 112dp height, a 100dp minimum width and a 12dp rounded background tinted at 10% alpha of
 * their own color. Clicking a card hands off elsewhere: the plane card runs OpenPlaneAction, the
 * others log an event and then route or post a fragment result.
 */
package pdb.app.user.irl.soul

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import android.os.Bundle
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import pdb.app.base.router.Router
import pdb.app.user.R
import unnamed.CardEntrance
import unnamed.LocalColors
import unnamed.SoulScreenState
import unnamed.logEvent

internal class SoulTabsRowContent(
    private val state: SoulScreenState,
    private val fragment: SoulPagerFragment
) : Function1<LazyListScope, Unit> {
    /**
     * The order of the item calls is the on-screen order. With all four state fields null, the row
     * holds only the two edge items.
     */
    override fun invoke(lazyRow: LazyListScope) {
        lazyRow.item(
            content = ListEdgeItems.leading()
        )

        // Only this card passes scaleLotte = true, and its click goes through OpenPlaneAction, not
        // an inline lambda.
        state.showPaperPlane?.let { featuredApplet ->
            lazyRow.item {
                CardEntrance(
                    Modifier
                        .height(112.dp)
                        .defaultMinSize(minWidth = 100.dp)
                        .background(
                            LocalColors.current.planColor.copy(alpha = 0.1f),
                            RoundedCornerShape(12.dp)
                        )
                        .clickable(onClick = OpenPlaneAction(fragment)),
                    featuredApplet.title,
                    featuredApplet.subTitle,
                    LocalColors.current.planColor,
                    lottie = featuredApplet.lottie,
                    bgImages = null,
                    scaleLotte = true
                )
            }
        }

        state.showWonderChat?.let {
            lazyRow.item {
                CardEntrance(
                    Modifier
                        .height(112.dp)
                        .defaultMinSize(minWidth = 100.dp)
                        .background(
                            LocalColors.current.wonderColor.copy(alpha = 0.1f),
                            RoundedCornerShape(12.dp)
                        )
                        .clickable {
                            // The event is logged before navigation, so it is recorded even if
                            // routing fails.
                            logEvent("connectSoulWonderChatClick")
                            Router.toWonderChat()
                        },
                    it.title,
                    it.subTitle,
                    LocalColors.current.wonderColor,
                    lottie = it.lottie,
                    bgImages = null
                )
            }
        }

        state.storyCover?.let { story ->
            lazyRow.item {
                // Only this card clips to the rounded shape, so its background images are cut to
                // the 12dp corners as well.
                CardEntrance(
                    Modifier
                        .height(112.dp)
                        .defaultMinSize(minWidth = 100.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .background(
                            LocalColors.current.storyColor.copy(alpha = 0.1f),
                            RoundedCornerShape(12.dp)
                        )
                        .clickable {
                            //  跳转到邻里
                            logEvent("connectSoulStoriesClick")
                            // The tab is not switched here. A Bundle with "id" = R.id.tabMeet is
                            // posted under the "changeTab" key, and it only takes effect if the
                            // parent fragment manager has a listener for that key.
                            fragment.parentFragmentManager.setFragmentResult("changeTab", Bundle().apply {
                                putInt("id", R.id.tabMeet)
                            })
                        },
                    story.title,
                    story.subTitle,
                    LocalColors.current.storyColor,
                    lottie = null,
                    bgImages = story.nearbyUsers?.mapNotNull {
                        // mapNotNull drops users with no image or no URL. A null nearbyUsers gives
                        // null bgImages, and users without URLs give an empty list.
                        it.image?.picURL
                    }
                )
            }
        }

        state.groupChat?.let {
            lazyRow.item {
                CardEntrance(
                    Modifier
                        .height(112.dp)
                        .defaultMinSize(minWidth = 100.dp)
                        .background(
                            LocalColors.current.groupColor.copy(alpha = 0.1f),
                            RoundedCornerShape(12.dp)
                        )
                        .clickable {
                            // Same log-then-route order as the wonder chat card.
                            logEvent("connectSoulGroupChatClick")
                            Router.toRecommendGroups()
                        },
                    it.title,
                    it.subTitle,
                    LocalColors.current.groupColor,
                    lottie = it.lottie,
                    bgImages = null
                )
            }
        }

        // Mirrors the leading edge item, so the row is bracketed at both ends whatever cards
        // appear.
        lazyRow.item(
            content = ListEdgeItems.trailing()
        )
    }
}

/*
 * Shows PremiumBannerContent for the given banner data inside AnimatedVisibility. It slides the
 * banner in vertically when the channel list has items and slides it out when the list becomes
 * empty.
 */
package pdb.app.inbox.friends

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import pdb.app.repo.user.PremiumBannerData
import unnamed.HomeChatsTabState

/**
 * Premium 横幅，频道列表非空时以纵向滑入/滑出动画显示。
 */
internal class ReceivedPremiumBannerItem(
    private val channelsResult: HomeChatsTabState?,
    private val data: PremiumBannerData
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // A null state or a null item list counts as empty, so the banner stays hidden.
        val showBanner = channelsResult?.items?.isNotEmpty() ?: false
        AnimatedVisibility(
            visible = showBanner,
            enter = slideInVertically(),
            exit = slideOutVertically()
        ) {
            with(PremiumBannerContent(data)) { invoke() }
        }
    }
}

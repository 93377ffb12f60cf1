/*
 * Holds banner data and renders it as a request-chat premium banner inside an animated-visibility
 * scope, so an instance can serve as that content lambda.
 */
package pdb.app.inbox.friends

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import pdb.app.repo.user.PremiumBannerData
import unnamed.PremiumBanner
import unnamed.PremiumBannerType

internal class PremiumBannerContent(private val data: PremiumBannerData) {
    @Composable
    operator fun AnimatedVisibilityScope.invoke() {
        PremiumBanner(data, PremiumBannerType.RequestChat)
    }
}

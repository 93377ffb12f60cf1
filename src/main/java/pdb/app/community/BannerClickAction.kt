/*
 * Click handler for the CMS banner: reads the current banner from CmsManager, lets Router handle
 * its target link, and falls back to AppUtils.openLink with the fragment's context.
 */
package pdb.app.community

import android.content.Context
import androidx.fragment.app.Fragment
import pdb.app.base.router.Router
import pdb.app.network.CMSBanner
import unnamed.AppUtils
import unnamed.CmsManager
import unnamed.ResultState

class BannerClickAction(
    private val compose: HomeCommunityTabCompose
) : Function0<Unit> {
    override fun invoke() {
        val state = CmsManager.bannerStateFlow.value
        // The flow value must be a ResultState, or this cast throws.
        val noting = state as ResultState<*>
        val banner = noting.result as CMSBanner?
        if (banner == null) return
        val fragment: Fragment = compose
        if (Router.tryRoute(banner.targetLink)) {
            return
        }
        val context: Context = fragment.requireContext()
        AppUtils.openLink(context, banner.targetLink)
    }
}

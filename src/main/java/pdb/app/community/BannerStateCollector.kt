/*
 * Shows, updates or hides the tab's CMS banner from each banner state emission. The first active
 * state builds the banner view once, puts it in a wrapper with a generated id below the top bar,
 * and moves the tab layout below that wrapper. Later active states reuse the stored view and only
 * refresh its text, background image and close button. An inactive state hides the existing
 * banner. Clicking close records the banner id as closed for the current user, and clicking the
 * banner routes to its target link or opens it as a plain link.
 */
package pdb.app.community

import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import com.bumptech.glide.Glide
import kotlinx.coroutines.flow.FlowCollector
import pdb.app.base.router.Router
import pdb.app.base.wigets.banner.GlobalBanner
import pdb.app.common.UserContext
import pdb.app.network.CMSBanner
import unnamed.AppUtils
import unnamed.CmsManager
import unnamed.ResultState
import unnamed.dp

class BannerStateCollector(private val tab: HomeCommunityTab) : FlowCollector<ResultState<CMSBanner>> {

    override suspend fun emit(value: ResultState<CMSBanner>) {
        // States with no result are ignored, so the banner keeps whatever it showed before.
        val banner = value.result ?: return
        if (banner.isActive) {
            // The view is built only once and stored on the tab, so later emissions skip this
            // block.
            if (HomeCommunityTab.bannerOf(tab) == null) {
                val wrapper = FrameLayout(tab.requireContext()).apply {
                    // A generated id lets the tab layout be anchored below this wrapper by a
                    // layout rule.
                    id = View.generateViewId()
                }
                val bannerView = GlobalBanner(tab.requireContext()).also {
                    HomeCommunityTab.setBannerOf(tab, it)
                }
                wrapper.apply {
                    setBackgroundResource(pdb.app.base.R.color.content_bg)
                    addView(
                        bannerView, FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT
                        ).apply {
                            marginStart = 16.dp(tab.requireContext())
                            marginEnd = marginStart
                            topMargin = 8.dp()
                        })
                }
                HomeCommunityTab.bindingOfMy(tab).container.addView(wrapper, RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    addRule(RelativeLayout.BELOW, R.id.appTopBar)
                })
                // Re-anchors the tab layout under the wrapper; assigning layoutParams again makes
                // the new rule take effect.
                HomeCommunityTab.tabLayoutOf(tab)?.apply {
                    val params = layoutParams as RelativeLayout.LayoutParams
                    params.addRule(RelativeLayout.BELOW, wrapper.id)
                    layoutParams = params
                }
                bannerView.binding.ivBannerClose.setOnClickListener {
                    onCloseClick(bannerView, it)
                }
                bannerView.binding.root.setOnClickListener {
                    onBannerClick(it)
                }
            }
            // Never null here, because the block above stores the view whenever none exists.
            val bannerView = HomeCommunityTab.bannerOf(tab)!!
            bannerView.visibility = View.VISIBLE
            bannerView.bannerId = banner.id
            // INVISIBLE rather than GONE keeps the close button's space, so the text keeps its
            // position whether or not the banner can be closed.
            bannerView.binding.ivBannerClose.visibility =
                if (banner.canClose) View.VISIBLE else View.INVISIBLE
            bannerView.binding.tvTitle.text = banner.title
            bannerView.binding.tvContent.text = banner.content
            Glide.with(bannerView).asDrawable()
                .placeholder(pdb.app.base.R.drawable.bg_default_banner)
                .load(banner.backgroundImage?.picURL)
                .centerCrop()
                .into(bannerView.binding.ivBackground)
        } else {
            // Only the banner view is hidden; its wrapper stays in the container.
            HomeCommunityTab.bannerOf(tab)?.visibility = View.GONE
        }
    }

    private fun onCloseClick(bannerView: GlobalBanner, it: View) {
        CmsManager.saveClosedBannerId(
            UserContext.getCurrentUserId(),
            bannerView.bannerId
        )
        bannerView.visibility = View.GONE
    }

    private fun onBannerClick(it: View) {
        // Reads the current banner from CmsManager at click time, not the one that built the view,
        // so the link follows the latest state.
        val banner = CmsManager.bannerStateFlow.value.result
        if (banner != null) {
            // If the router cannot handle the link, it is opened through AppUtils instead.
            if (!Router.tryRoute(banner.targetLink)) {
                AppUtils.openLink(tab.requireContext(), banner.targetLink)
            }
        }
    }
}

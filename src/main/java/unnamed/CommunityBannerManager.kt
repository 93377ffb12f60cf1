package unnamed

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import pdb.app.base.wigets.banner.GlobalBanner

/**
 * The global banner shown over the community page. The page registers the object that hosts
 * banners ([setup]) and follows [bannerFlow]; whoever shows or hides a banner calls [show].
 */
object CommunityBannerManager {
    private var host: Any? = null
    private val banner = MutableStateFlow<GlobalBanner?>(null)

    /** Registers the banner host of the page on screen (replacing an earlier one). */
    fun setup(host: Any?) {
        this.host = host
    }

    /** The host registered last, if any. */
    fun host(): Any? = host

    /** Shows [view] as the community banner; null hides it. */
    fun show(view: GlobalBanner?) {
        banner.value = view
    }

    fun bannerFlow(): StateFlow<GlobalBanner?> = banner
}

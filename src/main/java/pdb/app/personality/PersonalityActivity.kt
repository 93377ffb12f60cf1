/*
 * Hosts a PersonalityFragment in the base activity's fragment container, passing every launch
 * extra as its arguments, and shows a navigation banner ad above the content.
 */
package pdb.app.personality

import android.os.Bundle
import androidx.core.view.updatePadding
import pdb.app.common.BaseUserActivity
import unnamed.BannerAdManager
import unnamed.addFragment
import unnamed.dp
import unnamed.withArgs

class PersonalityActivity: BaseUserActivity(
    fragmentContainer = true,
    showNavBannerAd = true
    ) {

    override fun onNavBarChanged(navBarHeight: Int) {
        super.onNavBarChanged(navBarHeight)
        adContainer?.let {
            it.updatePadding(top = 8.dp)
        }
    }

    override fun onUserReady(savedInstanceState: Bundle?) {
        addFragment(
            fragment = PersonalityFragment()
                .withArgs {
                    putAll(intent.extras)
                },
            transition = null
        )
    }

    override fun onResume() {
        super.onResume()
        // The banner is reloaded into the ad container on every resume, not only when the activity
        // is first created.
        adContainer?.let { BannerAdManager.getInstance().loadBanner(this, it) }
    }

}

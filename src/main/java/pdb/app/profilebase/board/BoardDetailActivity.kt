/*
 * Hosts the board detail screen. It sets up a Material container-transform exit transition, adds
 * BoardDetailFragment with the launching intent's extras, and loads a banner ad into the ad
 * container on each resume.
 */
package pdb.app.profilebase.board

import android.os.Bundle
import android.view.Window
import androidx.core.view.updatePadding
import com.google.android.material.transition.platform.MaterialContainerTransformSharedElementCallback
import pdb.app.base.ui.BaseActivity
import unnamed.BannerAdManager
import unnamed.addFragment
import unnamed.dpToPx
import unnamed.withArgs

class BoardDetailActivity: BaseActivity(true, forceLightStatusBar = true, showNavBannerAd = true) {

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before any content is added, so this step precedes
        // super.onCreate.
        window.requestFeature(Window.FEATURE_CONTENT_TRANSITIONS)
        setExitSharedElementCallback(MaterialContainerTransformSharedElementCallback())
        window.sharedElementsUseOverlay = false

        super.onCreate(savedInstanceState)

        // After recreation the fragment manager restores the existing fragment, so adding it again
        // would stack a duplicate.
        if (savedInstanceState == null) {
            addFragment(BoardDetailFragment().withArgs {
                putAll(intent.extras)
            }, fragmentContainerId, tag = null)
        }
    }

    override fun onResume() {
        super.onResume()
        adContainer?.let { adContainer ->
            BannerAdManager.getInstance()
                .loadBanner(this, adContainer)
        }
    }

    override fun onNavBarChanged(size: Int) {
        super.onNavBarChanged(size)
        // After the base class handles the new nav bar size, the ad container gets an 8dp top
        // padding.
        adContainer?.updatePadding(top = 8.dpToPx())
    }
}

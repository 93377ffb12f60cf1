/*
 * Shows a post's comment detail by adding a PostCommentDetailFragment that gets all of the
 * intent's extras as its arguments, and logs a "postView" event on creation. The shared-element
 * transition is set up before super.onCreate runs. The banner ad loads again on every resume, and
 * the player manager is released on destroy.
 */
package pdb.app.profilebase.post

import android.os.Bundle
import android.view.Window
import com.google.android.material.transition.platform.MaterialContainerTransformSharedElementCallback
import pdb.app.base.ui.BaseActivity
import unnamed.BannerAdManager
import unnamed.addFragment
import unnamed.logEvent
import unnamed.playerManager
import unnamed.withArgs

class PostCommentDetailActivity : BaseActivity(true, showNavBannerAd = true) {

    override fun onNavBarChanged(navBarHeight: Int) {
        super.onNavBarChanged(navBarHeight)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Android requires window features to be requested before content is set, which is why
        // this runs ahead of super.onCreate.
        window.requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS)
        setExitSharedElementCallback(MaterialContainerTransformSharedElementCallback())
        window.sharedElementsUseOverlay = false
        super.onCreate(savedInstanceState)
        addFragment(PostCommentDetailFragment().withArgs {
            putAll(intent.extras)
        })

        logEvent("postView")
    }

    override fun onDestroy() {
        super.onDestroy()
        // runCatching swallows any exception thrown while clearing the callback. The typed null
        // selects the platform SharedElementCallback overload.
        kotlin.runCatching { setExitSharedElementCallback(null as android.app.SharedElementCallback?) }
        playerManager().release()
    }

    override fun onResume() {
        super.onResume()
        // The banner loads only when an ad container exists.
        adContainer?.let { adContainer ->
            BannerAdManager.getInstance().loadBanner(this, adContainer)
        }
    }
}

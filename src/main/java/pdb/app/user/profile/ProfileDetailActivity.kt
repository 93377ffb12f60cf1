/*
 * Hosts a profile detail screen: it sets up shared-element transitions, passes its intent extras
 * to a ProfileDetailFragment, and registers an interstitial ad listener and request tied to this
 * activity's lifecycle.
 */
package pdb.app.user.profile

import android.os.Bundle
import android.view.Window
import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.Lifecycle
import com.google.android.material.transition.platform.MaterialContainerTransformSharedElementCallback
import pdb.app.base.ui.BaseActivity
import unnamed.AdListener
import unnamed.AdManager
import unnamed.LifecycleHelper
import unnamed.addFragment
import unnamed.withArgs

@StabilityInferred(parameters = 1)
class ProfileDetailActivity : BaseActivity(fragmentContainer = true, forceLightStatusBar = true) {
    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before any content is added, so these transition
        // settings come before super.onCreate.
        window.requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS)
        setExitSharedElementCallback(MaterialContainerTransformSharedElementCallback())
        window.sharedElementsUseOverlay = false

        super.onCreate(savedInstanceState)

        LifecycleHelper.setStatusBarStyle(this)

        // The fragment gets every intent extra as its arguments.
        addFragment(
            ProfileDetailFragment().withArgs { putAll(intent.extras) },
            fragmentContainerId, null
        )

        // The listener is only active while this screen is resumed
        AdManager.interstitialAdManager?.attachListener(AdListener(lifecycle, { lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED) }, {}))
        // Does nothing when no interstitial manager exists.
        AdManager.interstitialAdManager?.requestAd(lifecycle)
    }
}

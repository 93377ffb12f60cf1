/*
 * Hosts a CategoryFragment and passes it the intent extras as arguments. It also configures the
 * window for Material container-transform shared-element transitions and shows a banner ad.
 */
package pdb.app.profilebase.category

import android.os.Bundle
import android.view.Window
import androidx.core.view.updatePadding
import com.google.android.material.transition.platform.MaterialContainerTransformSharedElementCallback
import pdb.app.base.ui.BaseActivity
import unnamed.BannerAdManager
import unnamed.DpConverter
import unnamed.replaceFragment
import unnamed.withArgs

class CategoryActivity : BaseActivity(fragmentContainer = true, showNavBannerAd = true) {

  override fun onNavBarChanged(height: Int) {
    super.onNavBarChanged(height)
    adContainer?.updatePadding(top = DpConverter.dpToPx(8))
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    // Window features must be requested before content is added, so this call comes before
    // super.onCreate.
    window.requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS)

    setExitSharedElementCallback(MaterialContainerTransformSharedElementCallback())

    window.sharedElementsUseOverlay = false
    window.allowEnterTransitionOverlap = false

    super.onCreate(savedInstanceState)

    val fragment = CategoryFragment().withArgs {
      // Every extra the activity was started with is forwarded unchanged as a fragment argument.
      putAll(intent.extras)
    }

    replaceFragment(
      fragment = fragment, tag = null, containerId = fragmentContainerId
    )
  }

  override fun onResume() {
    super.onResume()
    // A banner load is requested on every resume, whenever the ad container exists.
    adContainer?.let { BannerAdManager.getInstance().loadBanner(this, it) }
  }

}

/*
 * Shows a profile-list detail screen by hosting one ProfileListDetailFragment built from the
 * launching intent's extras. It also sets the ad container's top padding when the navigation bar
 * changes and loads a banner on every resume.
 */
package pdb.app.profilebase.listdetail

import android.os.Bundle
import androidx.core.view.updatePadding
import pdb.app.base.ui.BaseActivity
import unnamed.BannerAdManager
import unnamed.DpConverter
import unnamed.addFragment
import unnamed.withArgs

class ProfileListDetailActivity: BaseActivity(
    fragmentContainer = true,
    forceLightStatusBar = true
) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        addFragment(
            ProfileListDetailFragment().withArgs {
                // Fall back to passing only the id when the extras can't be copied
                runCatching {
                    putAll(intent.extras)
                }.onFailure {
                    // getStringExtra gives null when the intent has no "id" extra, so the fragment
                    // may receive a null id.
                    putString("id", intent.getStringExtra("id"))
                }
            },
            fragmentContainerId,
            null
        )
    }

    override fun onNavBarChanged(height: Int) {
        super.onNavBarChanged(height)
        // The passed height is ignored; the top padding is always 8dp converted to pixels.
        adContainer?.updatePadding(top = DpConverter.dpToPx(8))
    }

    override fun onResume() {
        super.onResume()
        // Runs on each resume, not only at creation, and is skipped when there is no ad container.
        adContainer?.let { BannerAdManager.getInstance().loadBanner(this, it) }
    }
}

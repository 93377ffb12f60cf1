/*
 * Hosts the plant check-in onboarding step in forced dark mode and shows PlanetCheckInFragment,
 * with the intent's "userOnboarding" extra, once the user is ready. The OnBoarding showing flag is
 * raised in onCreate and cleared in onDestroy. Back presses do nothing while the fragment back
 * stack is empty.
 */
package pdb.app.onboarding

import android.os.Bundle
import androidx.appcompat.app.AppCompatDelegate
import pdb.app.base.ui.TransparentStatusBar
import pdb.app.base.ui.prepareWindow
import pdb.app.base.ui.showFragment
import unnamed.withArgs
import pdb.app.common.BaseUserActivity
import pdb.app.repo.auth.OnBoarding

class OnboardingPlantCheckInActivity:
    BaseUserActivity(fragmentContainer = true, forceLightStatusBar = false), TransparentStatusBar {

    init {
        // Set during construction, so it is already in place when onCreate runs.
        delegate.localNightMode = AppCompatDelegate.MODE_NIGHT_YES
    }

    override fun onUserReady(state: Bundle?) {
        showFragment(PlanetCheckInFragment().withArgs {
            // Passes the extra on under the same key; a missing extra is put as null.
            putParcelable("userOnboarding", intent.getParcelableExtra("userOnboarding"))
        }, backStackName = null)
    }

    override fun onCreate(state: Bundle?) {
        prepareWindow()
        // set onboarding flag
        OnBoarding.setUserOnboardingShowing(true)
        super.onCreate(state)
    }

    override fun onBackPressed() {
        // ignore back presses while nothing is on the fragment back stack
        if (supportFragmentManager.backStackEntryCount > 0) {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        OnBoarding.setUserOnboardingShowing(false)
    }
}

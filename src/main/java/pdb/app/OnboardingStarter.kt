/*
 * Opens OnboardingActivity from the home activity and passes the user onboarding data as an intent
 * extra. Before that it logs the step and reports a marker exception. Afterwards it records in the
 * Analytics2 store that the intro was shown.
 */
package pdb.app

import android.content.Intent
import pdb.app.common.PrefKeys
import pdb.app.onboarding.OnboardingActivity
import pdb.app.onboarding.api.OnboardingConfigs
import pdb.app.repo.auth.UserOnboarding
import unnamed.Analytics2
import unnamed.ErrorHandler
import unnamed.NavUtil

class OnboardingStarter(
    private val activity: HomeActivity,
    private val userOnboarding: UserOnboarding
) {
    suspend operator fun invoke(config: OnboardingConfigs) {
        NavUtil.log("showOnboardingIntro")
        // The exception is built only to be reported and is never thrown, so control goes on to
        // the launch.
        val error = RuntimeException("Start OnboardingActivity by intro pages")
        ErrorHandler.report(error)
        val onboardingActivity = Intent(
            activity,
            OnboardingActivity::class.java
        )
        onboardingActivity.putExtra("userOnboarding", userOnboarding)
        activity.startActivity(onboardingActivity)
        // The flag is written as soon as startActivity returns, before the onboarding screen has
        // finished.
        Analytics2.getStore().putBoolean(PrefKeys.key("isIntroShown"), true)
    }
}

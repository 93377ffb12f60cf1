package pdb.app

import kotlinx.coroutines.flow.FlowCollector
import pdb.app.repo.auth.UserOnboarding

/**
 * Takes the onboarding state that still needs a step and starts OnboardingActivity once the home
 * screen resumes (HomeActivity.OnboardingCheck.check).
 */
class OnboardingAction(
    private val userId: String,
    private val activity: HomeActivity,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        HomeActivity.OnboardingCheck.check(activity, userId, value as UserOnboarding)
    }
}

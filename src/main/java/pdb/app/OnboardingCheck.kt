/*
 * Reads the user's info state, maps it to onboarding data and drops nulls. OnboardingFilter then
 * decides whether a value passes, and the first value that passes goes to OnboardingAction.
 */
package pdb.app

import pdb.app.common.UserContext
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.take

class OnboardingCheck(
    private val userId: String,
    private val activity: HomeActivity,
) {
    suspend operator fun invoke() {
        val userInfoState = UserContext.getOrRestoreContext().ensureUserInfo()
        val onboardingFlow =
            UserInfoMapper(userInfoState).filterNotNull()
                .let { OnboardingFilter(it, userId, activity).take(1) }
        onboardingFlow.collect(OnboardingAction(userId, activity))
    }
}

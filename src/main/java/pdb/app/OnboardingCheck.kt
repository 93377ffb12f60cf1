package pdb.app

import pdb.app.common.UserContext
import unnamed.l02

class OnboardingCheck(
    private val userId: String,
    private val activity: HomeActivity,
) {
    suspend operator fun invoke() {
        val userInfoState = UserContext.getInstance().ensureUserInfoState()
        // Mapping comes first, so the onboarding filter receives onBoarding values rather than
        // UserInfo.
        val onboardingFlow =
            l02.y(UserInfoMapper(userInfoState))
                .let { l02.Z(OnboardingFilter(it, userId, activity), 1) }
        l02.i(onboardingFlow, OnboardingAction(userId, activity))
    }
}

/*
 * Logs the MBTI click analytics event first, then passes the chosen personality to
 * selectPersonality.
 */
package pdb.app.onboarding

import pdb.app.repo.Personality
import unnamed.Analytics3

class MbtiSelectedHandler(private val viewModel: OnboardingViewModel) : (Personality) -> Unit {
    override fun invoke(personality: Personality) {
        Analytics3.logEvent("setMbtiClick_v3")
        viewModel.selectPersonality(personality)
    }
}

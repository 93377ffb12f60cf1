package pdb.app.onboarding

import androidx.compose.runtime.MutableState

/**
 * Suspend effect that passes true to setIndicatorShown for startAnim.
 */
class StartAnimationEffect(private val startAnim: MutableState<Boolean>) {
    suspend operator fun invoke() {
        ScreenContent.setIndicatorShown(startAnim, true)
    }
}

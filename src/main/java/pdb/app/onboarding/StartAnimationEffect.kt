package pdb.app.onboarding

import androidx.compose.runtime.MutableState

/**
 * Suspend effect that passes true to writeBooleanState for startAnim.
 */
class StartAnimationEffect(private val startAnim: MutableState<Boolean>) {
    suspend operator fun invoke() {
        writeBooleanState(startAnim, true)
    }
}

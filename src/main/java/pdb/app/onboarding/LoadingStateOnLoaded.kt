package pdb.app.onboarding

import androidx.compose.runtime.MutableState
import coil.compose.AsyncImagePainter

/**
 * Runs for the Success state and passes false to writeBooleanState.
 */
class LoadingStateOnLoaded(private val isLoading: MutableState<Boolean>) :
    (AsyncImagePainter.State.Success) -> Unit {
    override fun invoke(state: AsyncImagePainter.State.Success) {
        writeBooleanState(isLoading, false)
    }
}

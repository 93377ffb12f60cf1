package pdb.app.onboarding

import androidx.compose.runtime.MutableState
import coil.compose.AsyncImagePainter

/**
 * Runs for the Loading state and passes true to writeBooleanState.
 */
class LoadingStateOnSuccess(private val isLoading: MutableState<Boolean>) :
    (AsyncImagePainter.State.Loading) -> Unit {
    override fun invoke(state: AsyncImagePainter.State.Loading) {
        writeBooleanState(isLoading, true)
    }
}

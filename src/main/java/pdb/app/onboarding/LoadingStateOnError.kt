/*
 * Coil error callback that sets the loading flag to false through writeBooleanState, so a failed
 * image load stops counting as loading.
 */
package pdb.app.onboarding

import androidx.compose.runtime.MutableState
import coil.compose.AsyncImagePainter

class LoadingStateOnError(private val isLoading: MutableState<Boolean>) :
    (AsyncImagePainter.State.Error) -> Unit {
    override fun invoke(state: AsyncImagePainter.State.Error) {
        writeBooleanState(isLoading, false)
    }
}

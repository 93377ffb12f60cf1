/*
 * A reducer that stores the given temporary id in the content block, the counterpart of the
 * clearing update.
 */
package pdb.app.user

import pdb.app.user.HomeUserProfileViewModel.UState
import unnamed.withValue

class SetTempIdStateUpdate(private val tempId: String) : (UState) -> UState {

    override fun invoke(uState: UState): UState {
        return uState.copy(
            irlContentBlock = uState.irlContentBlock.withValue(tempId)
        )
    }
}

/*
 * A stateless reducer that sets the content block to an empty string, dropping any temporary id
 * stored there.
 */
package pdb.app.user

import pdb.app.user.HomeUserProfileViewModel.UState
import unnamed.withValue

object ClearPreviewStateUpdate : (UState) -> UState {

    override fun invoke(uState: UState): UState {
        return uState.copy(
            irlContentBlock = uState.irlContentBlock.withValue("")
        )
    }
}

/*
 * State reducer: copies a UState and rebuilds its moments state through withValue from a copied
 * list of the model's current moments and the LoadState fixed at construction.
 */
package pdb.app.user

import unnamed.LoadState
import unnamed.withValue

internal class UpdateStateLambda(val model: HomeUserProfileViewModel, val state: LoadState) {
    operator fun invoke(updateState: HomeUserProfileViewModel.UState): HomeUserProfileViewModel.UState {
        return updateState.copy(
            momentsState = updateState.momentsStateValue.withValue(
                HomeUserProfileViewModel.MomentsState(
                    moments = model.currentMoments().toList(),
                    state = state
                )
            )
        )
    }
}

/*
 * Routes one profile state to its handlers: interests, with the ready flag, go to the hobbies
 * updater, and the finish value goes to the activity-finishing observer.
 */
package pdb.app.user

import unnamed.consumeIfChangedOrReady
import unnamed.consumeIfFlagged

class ProfileStateHandler(private val fragment: UserProfileFragment) {

    operator fun invoke(state: HomeUserProfileViewModel.UState, isReady: Boolean) {
        state.interests.consumeIfFlagged(isReady, HobbiesVisibilityUpdater(fragment))
        state.finish.consumeIfChangedOrReady(FinishActivityObserver(fragment))
    }
}

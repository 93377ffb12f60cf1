/*
 * Flips isOpen on the fragment's reactions state and saves the new value to preferences.
 */
package pdb.app.user.profile

import unnamed.AppPreferences

internal class ReactionToggleAction(private val fragment: ProfileDetailFragment):
    Function0<Unit> {
    override fun invoke() {
        // A null state stays null, and the preference then stores false.
        fragment.reactionsState.value = fragment.reactionsState.value?.run {
            copy(isOpen = !isOpen)
        }

        AppPreferences.putBoolean("profileReactionOpen", fragment.reactionsState.value?.isOpen == true)
    }
}

/*
 * Dismisses the profile view model's toast when invoked, ignoring any arguments.
 */
package pdb.app.user.profile

internal class DragStartAction(private val fragment: ProfileDetailFragment):
    Function0<Unit> {
    override fun invoke() {
        fragment.profileViewModel.dismissToast()
    }
}

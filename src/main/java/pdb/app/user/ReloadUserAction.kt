/*
 * Action that asks the view model to start a chat with the profile's user.
 */
package pdb.app.user

class ReloadUserAction(private val fragment: UserProfileFragment) : () -> Unit {
    override fun invoke() {
        fragment.viewModel.startChatWithUser()
    }
}

/*
 * Action that asks the view model to set the profile's user as loading and load it.
 */
package pdb.app.user

class ShowTargetAction(private val fragment: UserProfileFragment) : () -> Unit {
    override fun invoke() {
        fragment.viewModel.setUserLoadingAndLoad(fragment.userId)
    }
}

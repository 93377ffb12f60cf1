/*
 * Sends a reveal request through the view model's repo, passing the fragment's login status.
 */
package pdb.app.profilebase.listdetail

class SubcategoryFlagSaver(private val fragment: ProfileListDetailFragment) {
    suspend fun saveFlag() {
        fragment.viewModel.revealRepo().sendRevealRequest(fragment.isLoggedIn)
    }
}

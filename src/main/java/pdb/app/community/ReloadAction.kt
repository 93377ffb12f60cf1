/*
 * Asks the tab's view model to reload its data when invoked.
 */
package pdb.app.community

class ReloadAction(
  private val tab: HomeCommunityTab,
) : () -> Unit {
  override fun invoke() {
    tab.viewModel
      .reloadData()
  }
}

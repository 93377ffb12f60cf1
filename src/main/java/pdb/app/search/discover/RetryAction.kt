/*
 * Retry callback used for the load-status widget's error click.
 */
package pdb.app.search.discover

import unnamed.DiscoverUIState

internal class RetryAction(
    private val state: DiscoverUIState,
    private val fragment: HomeDiscoverFragment
) : () -> Unit {
  override fun invoke() {
    // An empty card list gets an initial load first; refresh(false) runs either way.
    if (state.sectionCards.isEmpty()) {
      fragment.requireViewModel().loadInitial()
    }
    fragment.requireViewModel().refresh(false)
  }
}

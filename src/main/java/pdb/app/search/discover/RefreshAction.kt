/*
 * Callback that calls reset on the fragment's view model.
 */
package pdb.app.search.discover

internal class RefreshAction(private val fragment: HomeDiscoverFragment) : () -> Unit {
  override fun invoke() {
    fragment.requireViewModel().reset()
  }
}

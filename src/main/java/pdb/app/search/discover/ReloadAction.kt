/*
 * Callback that calls refresh with its default arguments on the fragment's view model.
 */
package pdb.app.search.discover

internal class ReloadAction(private val fragment: HomeDiscoverFragment) : () -> Unit {
  override fun invoke() {
    fragment.requireViewModel().refresh()
  }
}

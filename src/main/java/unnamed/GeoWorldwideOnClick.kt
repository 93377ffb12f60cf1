/*
 * Click handler that reports a new Option, built from filter.display and an empty string, to
 * onSelected.
 */
package unnamed

import pdb.app.repo.irl.IRLFilter
import pdb.app.repo.irl.Option

internal class GeoWorldwideOnClick(
    private val onSelected: (Option) -> Unit,
    private val filter: IRLFilter,
) : Function0<Unit> {
    override fun invoke() {
        onSelected(Option(filter.display, ""))
    }
}

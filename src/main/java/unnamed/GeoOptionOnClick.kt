/*
 * Click handler passing its stored option to onSelected on each invocation.
 */
package unnamed

import pdb.app.repo.irl.Option

internal class GeoOptionOnClick(
    private val onSelected: (Option) -> Unit,
    private val option: Option,
) : Function0<Unit> {
    override fun invoke() {
        onSelected(option)
    }
}

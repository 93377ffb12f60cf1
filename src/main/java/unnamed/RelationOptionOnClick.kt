/*
 * Click handler calling onSelected with its stored option on every invocation.
 */
package unnamed

import pdb.app.repo.irl.Option

internal class RelationOptionOnClick(
    private val onSelected: (Option) -> Unit,
    private val option: Option,
) : Function0<Unit> {
    override fun invoke() {
        onSelected(option)
    }
}

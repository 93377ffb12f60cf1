/*
 * Click handler forwarding its stored option to onSelected whenever it is invoked.
 */
package unnamed

import pdb.app.repo.irl.Option

internal class PersonalityOptionOnClick(
    private val onSelected: (Option) -> Unit,
    private val option: Option,
) : Function0<Unit> {
    override fun invoke() {
        onSelected(option)
    }
}

/*
 * A no-argument callback that calls refreshSoul on the fragment's soulViewModel.
 */
package pdb.app.user.irl.soul

internal class RefreshClickAction(
    private val fragment: SoulPagerFragment
) : Function0<Unit> {
    override fun invoke() {
        fragment.soulViewModel.refreshSoul()
    }
}

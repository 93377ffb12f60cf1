/*
 * Finishes the activity hosting the given compose when invoked as a function.
 */
package pdb.app.community

internal class FinishActivityAction(
    private val compose: HomeCommunityTabCompose
) : () -> Unit {
    override fun invoke() { compose.requireActivity().finish() }
}

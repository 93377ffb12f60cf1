/*
 * A no-op callback for callers that need a () -> Unit value.
 */
package pdb.app.user.irl.feed

object EmptyAction : () -> Unit {
    override fun invoke() {
    }
}

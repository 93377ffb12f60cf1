/*
 * A no-op callback that does nothing on every call.
 */
package pdb.app.user.irl.feed

object EmptyCallback : () -> Unit {
    override fun invoke() {
    }
}

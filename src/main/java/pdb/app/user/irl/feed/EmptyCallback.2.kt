package pdb.app.user.irl.feed

/**
 * Stateless no-op callback; calling invoke does nothing.
 */
object EmptyCallback : () -> Unit {
    override fun invoke() {
    }
}

package pdb.app.user.irl.feed

/**
 * Stateless singleton for a no-op callback; invoking it has no effect.
 */
object EmptyAction : () -> Unit {
    override fun invoke() {
    }
}

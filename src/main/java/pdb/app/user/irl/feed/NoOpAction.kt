/*
 * Stateless singleton callback that does nothing, for places that need an empty action.
 */
package pdb.app.user.irl.feed

object NoOpAction : Function0<Unit> {
    override fun invoke() {
    }
}

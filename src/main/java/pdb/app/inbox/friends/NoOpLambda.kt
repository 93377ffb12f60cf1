/*
 * Stateless singleton callback that does nothing when invoked and can fill any required
 * no-argument action.
 */
package pdb.app.inbox.friends

private object NoOpLambda : () -> Unit {
    override fun invoke() {
    }
}

/*
 * A shared callback that does nothing when invoked.
 */
package pdb.app.chat

object NoOpAction : () -> Unit {
    override fun invoke() {
        // No operation
    }
}

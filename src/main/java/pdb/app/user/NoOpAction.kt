/*
 * Action that does nothing when invoked, for callbacks that need one.
 */
package pdb.app.user

object NoOpAction : () -> Unit {
    override fun invoke() {}
}

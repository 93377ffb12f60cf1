/*
 * Takes a string and ignores it, doing nothing when invoked.
 */
package pdb.app.chat

internal object NoOpStringHandler : (String) -> Unit {
    override fun invoke(value: String) {
    }
}

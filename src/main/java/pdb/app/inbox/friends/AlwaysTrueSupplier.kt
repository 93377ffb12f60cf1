/*
 * A shared singleton function object with no state whose every invocation yields true.
 */
package pdb.app.inbox.friends

private object AlwaysTrueSupplier : () -> Boolean {
    override fun invoke(): Boolean {
        return true
    }
}

/*
 * Stateless singleton supplier that returns the constant integer 2 on every call.
 */
package pdb.app.inbox.friends

private object ReturnsTwo : () -> Int {
    override fun invoke(): Int {
        return 2
    }
}

/*
 * Supplies a shared function object whose every invocation returns true.
 */
package pdb.app.inbox.chats

internal object AlwaysTrueProvider : () -> Boolean {
    override fun invoke(): Boolean {
        return true
    }
}

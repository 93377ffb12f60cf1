/*
 * A shared no-argument function whose call does nothing.
 */
package pdb.app.user.irl.feed

object NoOpCallback : () -> Unit {
    override fun invoke() {
        // no op
    }
}

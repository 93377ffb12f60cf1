/*
 * Click handler whose invoke does nothing; SubconsciousContent attaches it to the dimmed backdrop.
 */
package pdb.app.user.subconscious

internal object BackgroundClickAction : () -> Unit {

    override fun invoke() {
        // do nothing
    }
}

/*
 * Click handler whose invoke does nothing; SubconsciousContent attaches it to the dialog card.
 */
package pdb.app.user.subconscious

internal object ContentClickAction : () -> Unit {

    override fun invoke() {
        // do nothing
    }
}

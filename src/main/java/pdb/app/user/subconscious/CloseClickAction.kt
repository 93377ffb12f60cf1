/*
 * Handles the later button by clearing the overlay, with no navigation.
 */
package pdb.app.user.subconscious

internal class CloseClickAction(
    private val activity: SubconsciousActivity,
) : () -> Unit {

    override fun invoke() {
        activity.getViewModel().clearOverlay()
    }
}

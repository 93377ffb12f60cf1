/*
 * Closing does not hide the panel directly; it opens the view's action sheet.
 */
package pdb.app.chat.instant

internal class ClosePanelAction(
    private val view: InstantRequestView,
) : () -> Unit {
    override fun invoke() {
        view.showActionSheet()
    }
}

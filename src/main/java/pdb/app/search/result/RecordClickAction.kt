/*
 * Passes the stored search text to the view's record-click callback, if set.
 */
package pdb.app.search.result

internal class RecordClickAction(
    private val view: SearchStarterView,
    private val text: String
) : () -> Unit {
    override fun invoke() {
        view.onRecordClick?.invoke(text)
    }
}

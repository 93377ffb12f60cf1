/*
 * Click handler invoking the view's clear-recent callback, if one is set.
 */
package pdb.app.search.result

internal class ClearRecentAction(
    private val view: SearchStarterView
) : () -> Unit {
    override fun invoke() {
        view.onRequestClearRecent?.invoke()
    }
}

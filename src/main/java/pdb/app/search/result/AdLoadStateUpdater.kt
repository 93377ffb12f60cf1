/*
 * Copies each ad load state it receives onto the fragment's advance search view, and does nothing
 * once that view is null.
 */
package pdb.app.search.result

import unnamed.LoadState

internal class AdLoadStateUpdater(private val fragment: SearchingResultFragment) {
    suspend operator fun invoke(state: LoadState) {
        fragment.advanceSearchView?.adLoadState = state
    }
}

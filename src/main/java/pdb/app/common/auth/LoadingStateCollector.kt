/*
 * Applies each LoadState from the view model to the verify screen by toggling the button spinner,
 * disabling the code input while loading, and clearing it on RESET.
 */
package pdb.app.common.auth

import kotlinx.coroutines.flow.FlowCollector
import pdb.app.base.wigets.LoadingTextView
import unnamed.LoadState

class LoadingStateCollector(
    private val view: LoadingTextView,
    private val fragment: EmailCodeVerifyFragment,
) : FlowCollector<LoadState> {

    override suspend fun emit(value: LoadState) {
        view.loading = value == LoadState.LOADING
        fragment.binding.codeInput.setEnabled(value != LoadState.LOADING)
        // RESET clears the typed code so a new one can be entered.
        if (value == LoadState.RESET) {
            fragment.binding.codeInput.clearText()
        }
    }

}

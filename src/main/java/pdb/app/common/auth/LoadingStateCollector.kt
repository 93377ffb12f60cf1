package pdb.app.common.auth

import kotlinx.coroutines.flow.FlowCollector
import pdb.app.base.wigets.LoadingTextView
import unnamed.LoadState2

class LoadingStateCollector(
    private val view: LoadingTextView,
    private val fragment: EmailCodeVerifyFragment,
) : FlowCollector<LoadState2> {

    /**
     * The code input is disabled only while LOADING. RESET also clears the typed code so another
     * one can be entered.
     */
    override suspend fun emit(value: LoadState2) {
        view.loading = value == LoadState2.LOADING
        fragment.binding.codeInput.setEnabled(value != LoadState2.LOADING)
        if (value == LoadState2.RESET) {
            fragment.binding.codeInput.clearText()
        }
    }

}

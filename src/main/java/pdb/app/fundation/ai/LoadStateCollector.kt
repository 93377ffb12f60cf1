/*
 * Turns the view model's edit-text load state into screen updates for the text-edit fragment.
 * LOADING spins the confirm button. ERROR reveals the three limit hints, and SUCCESS leaves the
 * screen. It acts only when consumeIfChangedOrReady invokes its block.
 */
package pdb.app.fundation.ai

import androidx.core.view.isVisible
import pdb.app.base.wigets.LoadingTextView
import kotlinx.coroutines.flow.FlowCollector
import unnamed.LoadState
import unnamed.consumeIfChangedOrReady

class LoadStateCollector(
    private val btnConfirm: LoadingTextView,
    private val fragment: AIFriendTextEditFragment
) : FlowCollector<ManageAIFriendViewModel.UiState> {
    override suspend fun emit(value: ManageAIFriendViewModel.UiState) {
        value.editTextState.consumeIfChangedOrReady {
            if (it == LoadState.LOADING) {
                btnConfirm.loading = true
            } else {
                // On error the hints are shown and the button stops loading, but the screen stays
                // open.
                if (it == LoadState.ERROR) {
                    fragment.binding.tvLetterLimit.isVisible = true
                    fragment.binding.tvTypeLimit.isVisible = true
                    fragment.binding.tvChoose.isVisible = true
                }
                btnConfirm.loading = false
                // Loading is cleared first, and then the fragment is popped off its parent
                // manager's back stack.
                if (it == LoadState.SUCCESS) {
                    fragment.parentFragmentManager.popBackStack()
                }
            }
        }
    }
}

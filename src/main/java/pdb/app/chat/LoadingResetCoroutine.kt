/*
 * Sets the view model's loadingState flag back to false when invoked.
 */
package pdb.app.chat

internal class LoadingResetCoroutine(private val viewModel: ChatViewModel) {
    suspend operator fun invoke() {
        viewModel.loadingState.value = false
    }
}

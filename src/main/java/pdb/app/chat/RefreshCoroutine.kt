/*
 * Exposes the view model's forceRefresh as a suspend call.
 */
package pdb.app.chat

internal class RefreshCoroutine(private val viewModel: ChatViewModel) {
    suspend operator fun invoke() {
        viewModel.forceRefresh()
    }
}

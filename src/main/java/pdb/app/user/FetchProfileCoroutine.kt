/*
 * Suspending call that fetches the IRL feed preview for userId from the view model's
 * chatRepository.
 */
package pdb.app.user

import pdb.app.network.Result
import pdb.app.repo.irl.IRLFeedPreview

internal class FetchProfileCoroutine(
    private val viewModel: HomeUserProfileViewModel,
    private val userId: String,
) {
    suspend fun invoke(): Result<IRLFeedPreview> {
        return viewModel.chatRepository.getIrlPreview(userId)
    }
}

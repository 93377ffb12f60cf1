package pdb.app.chat

import io.getstream.chat.android.models.Message
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pdb.app.network.Result
import pdb.app.repo.user.UserRelation

class ReportMessageAsync(
    private val viewModel: ChatViewModel,
    private val message: Message
) {
    /**
     * Moves the report-and-block work onto Dispatchers.IO so the caller's dispatcher is not
     * occupied.
     */
    suspend operator fun invoke(): Result<UserRelation> = withContext(Dispatchers.IO) {
        return@withContext ReportAndBlockUser(viewModel, message).invoke()
    }
}

/*
 * Spends one chat-translation coin for the current user through the given UserApi, taking the user
 * ID from the view model's user context.
 */
package pdb.app.chat

import pdb.app.network.Result
import pdb.app.repo.user.ConsumeCoinResult
import pdb.app.repo.user.ConsumeCoinType
import unnamed.UserApi

class ConsumeTranslationCoin(private val model: ChatViewModel) {
    suspend operator fun invoke(api: UserApi): Result<ConsumeCoinResult> {
        return api.consumeCoin(
            model.userContext.getUserId(),
            ConsumeCoinType("chatTranslation")
        )
    }
}

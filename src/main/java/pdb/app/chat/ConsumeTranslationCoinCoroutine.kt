/*
 * Asks the user API to consume chatTranslation coins for the signed-in user and returns the server
 * result unchanged.
 */
package pdb.app.chat

import pdb.app.network.Result
import pdb.app.repo.user.ConsumeCoinResult
import pdb.app.repo.user.ConsumeCoinType
import unnamed.UserApi

internal suspend fun ChatViewModel.consumeTranslationCoin(
    userApi: UserApi
): Result<ConsumeCoinResult> {
    return userApi.consumeCoin(
        userContext.getUserId(), ConsumeCoinType("chatTranslation", true)
    )
}

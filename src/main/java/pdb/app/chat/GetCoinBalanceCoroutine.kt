/*
 * Consumes translation coins through the repository executor and returns the coin count from the
 * result data.
 */
package pdb.app.chat

import unnamed.RepositoryExecutor
import unnamed.UserApi

private suspend fun ChatViewModel.getCoinBalance(): Int {
    val result = RepositoryExecutor.execute(UserApi::class.java) { userApi ->
        consumeTranslationCoin(userApi)
    }
    return result.data.coins
}

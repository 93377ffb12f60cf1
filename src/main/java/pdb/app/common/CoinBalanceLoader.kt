package pdb.app.common

import unnamed.ApiProvider
import unnamed.CoinBalance
import unnamed.UserApi
import unnamed.handleError

/**
 * 拉取当前用户的金币数量并写入状态
 */
internal class CoinBalanceLoader(
    private val userContext: UserContext,
    private val errorToast: Boolean
) {
    /**
     * Fetches the coin count for userContext.userId and writes it into the coin balance state.
     */
    suspend operator fun invoke() {
        val result = ApiProvider.instance
            .retrofit()
            .create(UserApi::class.java)
            .getUserCoins(userContext.getUserId())

        result.error.handleError(errorToast)

        userContext.coinBalanceState.value = CoinBalance(result.data.coins)
    }
}

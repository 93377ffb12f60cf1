package pdb.app.common

import unnamed.ApiProvider
import unnamed.UserApi
import unnamed.handleError

/**
 * 拉取当前用户的金币数量并写入状态
 */
private class CoinBalanceLoader(
    private val userContext: UserContext,
    private val errorToast: Boolean
) {
    /**
     * Fetches the coin count for userContext.userId and writes it into the premium banner state.
     */
    suspend operator fun invoke() {
        val result = ApiProvider.instance
            .retrofit()
            .create(UserApi::class.java)
            .getUserCoins(userContext.userId)

        result.error.handleError(errorToast)

        // The new banner value is derived from its current value plus the fetched coin count.
        userContext.premiumBannerState.value =
            userContext.premiumBannerState.value.withCoins(result.data.coins)
    }
}

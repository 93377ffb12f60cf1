package unnamed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import pdb.app.common.UserContext

/**
 * Whether the signed-in user holds the premium subscription [productId]: null until the user's
 * info is known, then true or false. [owner] is the screen's user view model.
 */
class SubscriptionState(
    private val owner: Any?,
    val productId: String,
) {
    fun premiumState(): Flow<Boolean?> =
        UserContext.getCurrent()?.ensureUserInfo()?.map { info -> info?.isProUser() }
            ?: flowOf(null)
}

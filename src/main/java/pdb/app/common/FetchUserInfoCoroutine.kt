/*
 * Emits the current user's info into a flow: first the cached copy when allowed, then a fresh
 * network copy. After the network copy it updates derived state and rewrites the cache.
 */
package pdb.app.common

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext
import pdb.app.base.common.Cache
import pdb.app.repo.user.UserInfo
import unnamed.AppLogger
import unnamed.AppPreferences
import unnamed.getLanguageCode
import unnamed.ServiceFactory
import unnamed.UserService
import unnamed.hasError

internal suspend fun FlowCollector<UserInfo>.fetchUserInfo(
    ignoreCache: Boolean,
    cacheKey: String,
    context: UserContext,
) {
    if (!ignoreCache) {
        // The cached copy is re-stamped with the current user id. A failure while emitting it is
        // only logged, so the network fetch still runs.
        withContext(Dispatchers.IO) { loadFromCache(true, Cache.Type.RESPONSE, cacheKey) }?.let {
            runCatching { emit(it.copy(id = context.getUserId())) }.onFailure {
                AppLogger.log(message = "UserInfo loadFromCache error $it")
            }
        }
    }
    val result = ServiceFactory.retrofit().create(UserService::class.java).getUserInfo(
        context.getUserId()
    )
    // A service error ends the call before anything is emitted, stored or cached.
    if (result.error.hasError(false)) throw RuntimeException(result.error.message)
    val userInfo = result.data.userInfo
    emit(userInfo)

    // The user is flagged as a wanderer only when the title is exactly "Wanderer".
    UserContext.isWandererUser(
        userInfo.id, userInfo.userTitle == "Wanderer"
    )
    AppPreferences.store().putString("user_name", userInfo.username)
    result.data.userInfo.userLocale?.settings
        ?.iSO6391?.let {
            // A server locale that differs from the app's language code, ignoring case, triggers
            // fetchCounts(true).
            if (!it.equals(getLanguageCode(), ignoreCase = true)) {
                context.fetchCounts(true)
            }
        }
    Cache.storeToCache(
        userInfo,
        Cache.Type.RESPONSE,
        cacheKey
    )
}

private suspend fun FlowCollector<UserInfo>.onFetchUserInfoError(e: Throwable) {
    AppLogger.error("UserContext", e)
}

/*
 * Loads a user's activities cache first, then from the network. It marks the moments state as
 * loading, shows any cached list read on the IO dispatcher, then fetches from the repository. A
 * successful response updates moments and rewrites the cache; an API error or any thrown exception
 * sets the moments state to error.
 */
package pdb.app.user

import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pdb.app.base.common.Cache
import pdb.app.base.common.Cache.Type.RESPONSE
import pdb.app.repo.user.Activity
import unnamed.AppLogger
import unnamed.ErrorHandler
import unnamed.LiveDataHelper
import unnamed.ResultState

internal object LoadUserActivities{
    suspend fun HomeUserProfileViewModel.doLoadUserActivities(userId: String) {
        try {
            val cacheName = "user_activity_$userId"
            momentsState.setValue(LiveDataHelper.loading(ResultState))
            val cache = withContext(Dispatchers.IO) {
                loadFromCache(true, RESPONSE, cacheName, object :
                    TypeToken<List<Activity>>() {})
            }
            // A missing or empty cache leaves the loading state in place until the network
            // answers.
            if (!cache.isNullOrEmpty()) {
                LiveDataHelper.setResult(momentsState, cache)
            }

            val response = userRepository.getUserActivities(userId)
            if (ErrorHandler.handle(response.error)) {
                LiveDataHelper.setError(momentsState)
            } else {
                // Cache is written only after moments are updated, so a failed update does not
                // overwrite the old cache.
                updateMoments(userId, response.result.activities)

                // update cache
                Cache.storeToCache(response.result.activities, RESPONSE, cacheName, true)
            }
        } catch (ex: Throwable) {
            LiveDataHelper.setError(momentsState)
            AppLogger.error(TAG, ex)
        }
    }
}

/*
 * Puts a user's edit-profile progress into the context's progress state. Unless ignoreCache is
 * set, it first shows the cached copy. It then fetches from the profile API and overwrites both
 * the state and the cache entry keyed by the user id.
 */
package pdb.app.common

import kotlinx.coroutines.CoroutineScope
import pdb.app.base.common.Cache
import pdb.app.repo.user.EditProfileProgressData
import unnamed.ApiProvider
import unnamed.ProfileApi
import unnamed.handleError

class LoadEditProfileProgress(private val ignoreCache: Boolean,
                              private val userContext: UserContext) :
    suspend (CoroutineScope) -> Unit {

    override suspend operator fun invoke(scope: CoroutineScope) {
        if (!ignoreCache) {
            // Publish the cached progress first, the network result replaces it below
            Cache.loadFromCache<EditProfileProgressData>(Cache.Type.RESPONSE, "EditProfileProgress${userContext.userId}")
                ?.let { userContext.progressState.value = it }
        }

        val api = ApiProvider.instance.service().create(ProfileApi::class.java)
        api.getEditProfileProgress(userContext.userId).run {
            error.handleError(false)
            // If handleError returns, the network data, even null, replaces any cached value
            // published above.
            userContext.progressState.value = data
            // This uses the same key as the read above, so the next call without ignoreCache shows
            // this data at once.
            Cache
                .storeToCache(data, Cache.Type.RESPONSE, "EditProfileProgress${userContext.userId}")
        }
    }
}

/*
 * Streams onboarding configs: the cached copy first unless ignoreCache is set, then the network
 * result, which is emitted even when null but cached only when non-null.
 */
package unnamed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import pdb.app.base.common.Cache
import pdb.app.onboarding.api.OnboardingConfigs

fun ApiService.getConfigsFlow(
  ignoreCache: Boolean = false,
): Flow<OnboardingConfigs?> = flow {
  val key = "OnboardingConfigs"
  if (!ignoreCache) {
    Cache.loadFromCache<OnboardingConfigs>(type = Cache.Type.RESPONSE, filename = key, withLRU = true)?.let { emit(it) }
  }
  val result = getOnboardingConfigs()
  handleError(result.error, showToast = false)
  emit(result.data)
  result.data?.let { Cache.storeToCache(it, Cache.Type.RESPONSE, key) }
}

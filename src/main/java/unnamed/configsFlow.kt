package unnamed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import pdb.app.onboarding.api.OnboardingConfigs

private var cachedOnboardingConfigs: OnboardingConfigs? = null

/**
 * The onboarding configs; [force] asks the server again instead of reusing the last answer.
 */
fun ApiService.configsFlow(force: Boolean): Flow<OnboardingConfigs> = flow {
    val cached = cachedOnboardingConfigs
    if (!force && cached != null) {
        emit(cached)
        return@flow
    }
    val result = getOnboardingConfigs()
    checkError(result.error)
    val configs = requireNotNull(result.data)
    cachedOnboardingConfigs = configs
    emit(configs)
}

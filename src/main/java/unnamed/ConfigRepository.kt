package unnamed

import kotlinx.coroutines.flow.lastOrNull
import pdb.app.network.UserConfigs
import pdb.app.network.bean.EnableBody
import pdb.app.network.bean.NoDataResult

/** The user's feature configs (CMS) and the user's enabled switch. */
object ConfigRepository {
    /**
     * The configs from the server (the cache is skipped); null when loading failed. An error answer is
     * shown by CmsManager's error check; [errorToast] is kept for the callers.
     */
    suspend fun load(userId: String, errorToast: Boolean): UserConfigs? =
        runCatching { CmsManager.loadUserConfigs(userId, ignoreCache = true).lastOrNull() }
            .onFailure { AppLogger.error("ConfigRepository", it) }
            .getOrNull()

    suspend fun setEnabled(userId: String, enable: Boolean): NoDataResult =
        ApiProvider.retrofit.create(IrlApi::class.java).setIrlEnabled(userId, EnableBody(enable))
}

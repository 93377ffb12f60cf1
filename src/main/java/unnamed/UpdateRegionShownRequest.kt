package unnamed

import pdb.app.network.ServiceFactory
import pdb.app.repo.user.RegionShowBody

/**
 * Shows or hides the user's country on the profile. Queued on the user's task queue; a newer
 * choice replaces one not sent yet.
 */
class UpdateRegionShownRequest(
    private val userId: String,
    private val shown: Boolean,
) : ReadTask {
    override val id: String = "regionShown_$userId"
    override val retryIfError: Boolean = true
    override val oneshot: Boolean = true

    override suspend fun execute(firstRun: Boolean) {
        val r = ServiceFactory.retrofit().create(UserApi::class.java).updateRegionShown(userId, RegionShowBody(shown))
        ErrorHandler.handle(r.error, showToast = false, rethrowException = true)
    }

    override fun onSuccess() {
    }

    override fun onError(t: Throwable) {
        t.reportError()
    }
}

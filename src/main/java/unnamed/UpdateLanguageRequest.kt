package unnamed

import pdb.app.network.ServiceFactory
import pdb.app.repo.user.LocaleLanguages

/**
 * Tells the server the app language the user picked. Queued on the user's task queue; a newer
 * pick replaces one not sent yet.
 */
class UpdateLanguageRequest(
    private val userId: String,
    private val languageCode: String,
) : ReadTask {
    override val id: String = "locale_$userId"
    override val retryIfError: Boolean = true
    override val oneshot: Boolean = true

    override suspend fun execute(firstRun: Boolean) {
        val r = ServiceFactory.retrofit().create(UserRepository.Api::class.java).locale(userId, LocaleLanguages(listOf(languageCode)))
        ErrorHandler.handle(r.error, showToast = false, rethrowException = true)
    }

    override fun onSuccess() {
    }

    override fun onError(t: Throwable) {
        t.reportError()
    }
}

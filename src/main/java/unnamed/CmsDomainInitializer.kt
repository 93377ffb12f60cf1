/*
 * Chooses the CMS base URL (the staging host, else the stored domain or the production fallback),
 * logs it and adds it to ServiceFactory's hosts.
 */
package unnamed

object CmsDomainInitializer : () -> String {
    override fun invoke() = when {
        // stage
        AppPreferences.isApiStaging() -> "https://cms.staging.example"
        // prod
        else -> AppPreferences.getCmsDomain() ?: "https://cms.example"
    }.also {
        AppLogger.i("NET", "init cms domain $it")
        ServiceFactory.hosts().add(it)
    }
}

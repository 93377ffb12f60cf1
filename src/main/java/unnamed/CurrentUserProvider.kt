package unnamed

/**
 * Providers for the signed-in user, set once at start (App.onCreate) and read on demand, so every
 * read reflects the current user.
 */
object CurrentUserProvider {

    private var userIdProvider: (() -> String)? = null
    private var userNameProvider: (() -> String)? = null
    private var loginChecker: ((String) -> Boolean)? = null

    @JvmStatic
    fun setUserIdProvider(provider: () -> String) {
        userIdProvider = provider
    }

    @JvmStatic
    fun setUserNameProvider(provider: () -> String) {
        userNameProvider = provider
    }

    @JvmStatic
    fun setLoginChecker(checker: (String) -> Boolean) {
        loginChecker = checker
    }

    @JvmStatic
    fun userIdProvider(): (() -> String)? = userIdProvider

    @JvmStatic
    fun idProvider(): (() -> String)? = userIdProvider

    @JvmStatic
    fun nameProvider(): (() -> String)? = userNameProvider

    /** Whether a user id belongs to a signed-in user, which lets Router open the IRL preview. */
    @JvmStatic
    fun previewIrlCheck(): ((String) -> Boolean)? = loginChecker
}

package unnamed

/**
 * Where shared code reads the current session from. Providers are kept rather than values, so
 * each read sees the current user.
 */
object SessionConfig {
    private var userIdProvider: () -> String = { "" }
    private var loginChecker: (String) -> Boolean = { false }
    private var userNameProvider: () -> String = { "" }

    fun setUserIdProvider(provider: () -> String) {
        userIdProvider = provider
    }

    fun setLoginChecker(checker: (String) -> Boolean) {
        loginChecker = checker
    }

    fun setUserNameProvider(provider: () -> String) {
        userNameProvider = provider
    }

    fun userId(): String = userIdProvider()

    fun userName(): String = userNameProvider()

    fun isLoggedIn(): Boolean = loginChecker(userId())
}

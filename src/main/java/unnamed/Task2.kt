package unnamed

/**
 * A piece of work the app hands off to run in the background (a settings update, a clean-up):
 * [submit2] does it, then [onSuccess] or [onError] is called with the outcome.
 */
interface Task2 {
    val id: String
    val isEnabled: Boolean
    val isSilent: Boolean

    suspend fun submit2(silent: Boolean)

    fun onSuccess()

    fun onError(t: Throwable)
}

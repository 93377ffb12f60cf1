package unnamed

/** App-wide flags kept for the life of the process. */
class AppSettings private constructor() {
    /** True once the Connect tab's view has been destroyed (the tab was left or recreated). */
    var isConnectTabDestroyed: Boolean = false
        private set

    fun setConnectTabDestroyed(destroyed: Boolean) {
        isConnectTabDestroyed = destroyed
    }

    companion object {
        private val instance = AppSettings()

        fun get(): AppSettings = instance
    }
}

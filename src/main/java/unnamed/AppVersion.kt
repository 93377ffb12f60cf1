package unnamed

/**
 * Version of the running build, set once in App.onCreate.
 */
object AppVersion {
    var code: Int = 0
        private set
    var name: String = ""
        private set

    fun setCode(code: Int) {
        this.code = code
    }

    fun setName(name: String) {
        this.name = name
    }
}

package unnamed

/** Null checks of the items chat view holders are given. */
object MessageItemGuard {
    fun check(value: Any?) {
        requireNotNull(value) { "chat item must not be null" }
    }

    fun verify(value: Any?) = check(value)
}

typealias ItemTypeGuard = MessageItemGuard
typealias BannerHelper = MessageItemGuard

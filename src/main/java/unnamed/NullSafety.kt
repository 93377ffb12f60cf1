package unnamed

/**
 * Equality and null checks called from the app's Java code (see NullChecks).
 */
object NullSafety {
    @JvmStatic
    fun isEqual(first: Any?, second: Any?): Boolean = first == second

    @JvmStatic
    fun checkNotNull(value: Any?) = NullChecks.requireNonNull(value)

    @JvmStatic
    fun checkParameterNotNull(value: Any?, name: String) = NullChecks.requireParameter(value, name)
}

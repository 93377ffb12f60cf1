package unnamed

/**
 * Null checks called from the app's Java code (the same checks as NullChecks, other names).
 */
object RuntimeChecks {
    @JvmStatic
    fun checkNotNullParameter(value: Any?, name: String) = NullChecks.requireParameter(value, name)

    @JvmStatic
    fun checkParameterNotNull(value: Any?, name: String) = NullChecks.requireParameter(value, name)

    @JvmStatic
    fun checkNotNullExpressionValue(value: Any?, expression: String) = NullChecks.requireValue(value, expression)

    @JvmStatic
    fun checkExpressionNotNull(value: Any?, expression: String) = NullChecks.requireValue(value, expression)

    @JvmStatic
    fun checkNotNull(value: Any?) = NullChecks.requireNonNull(value)

    @JvmStatic
    fun areEqual(first: Any?, second: Any?): Boolean = first == second
}

package unnamed

/**
 * Null checks called from the app's Java code: a null where a value is required throws with the
 * name of what was null.
 */
object NullChecks {
    @JvmStatic
    fun requireParameter(value: Any?, name: String) {
        if (value == null) throw NullPointerException("Parameter specified as non-null is null: $name")
    }

    @JvmStatic
    fun checkParameter(value: Any?, name: String) = requireParameter(value, name)

    @JvmStatic
    fun requireValue(value: Any?, expression: String) {
        if (value == null) throw NullPointerException("$expression must not be null")
    }

    @JvmStatic
    fun checkExpression(value: Any?, expression: String) = requireValue(value, expression)

    @JvmStatic
    fun requireNonNull(value: Any?) {
        if (value == null) throw NullPointerException()
    }

    @JvmStatic
    fun areEqual(first: Any?, second: Any?): Boolean = first == second

    @JvmStatic
    fun equal(first: Any?, second: Any?): Boolean = first == second
}

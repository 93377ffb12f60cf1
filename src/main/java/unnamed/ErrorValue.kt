/*
 * A constant value that stands for an error: reading its value always throws, and resolving it
 * yields an error type carrying the message.
 */
package unnamed

abstract class ErrorValue : ConstantValue<Unit>(Unit) {
    override val value: Unit get() = throw UnsupportedOperationException()

    class ErrorMessageValue(val message: String): ErrorValue() {
        override fun resolve(module: BuiltInsProvider): ConstantType {
            return ErrorTypes.createErrorType(ErrorKind.ERROR_CONSTANT_VALUE, message)
        }

        override fun toString(): String = message
    }

    companion object {
        /**
         * The factory always returns an ErrorMessageValue wrapping the given message.
         */
        fun create(message: String): ErrorValue {
            return ErrorMessageValue(message)
        }
    }
}

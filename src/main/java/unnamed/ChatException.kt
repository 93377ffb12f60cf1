/*
 * Sealed AppException subtype whose four constructors pass the message and cause straight to the
 * superclass.
 */
package unnamed

sealed class ChatException : AppException {
    constructor() : super()
    constructor(message: String?) : super(message)
    constructor(message: String?, cause: Throwable?) : super(message, cause)
    constructor(cause: Throwable?) : super(cause)
}

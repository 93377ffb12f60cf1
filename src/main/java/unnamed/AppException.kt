/*
 * Sealed base for the app's exceptions; each constructor passes its arguments straight to
 * Exception.
 */
package unnamed

/**
 * Base app exception.
 */
sealed class AppException : Exception {
  constructor() : super()

  constructor(message: String?) : super(message)

  constructor(message: String?, cause: Throwable?) : super(message, cause)

  constructor(cause: Throwable?) : super(cause)
}

package unnamed

// The code is accepted but not kept; only the message reaches RuntimeException.
class AppException2(code: Int, message: String? = null) : RuntimeException(message)

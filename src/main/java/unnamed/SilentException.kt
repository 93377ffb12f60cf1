package unnamed

/** A failure the user was already told about; it is not reported again. */
class SilentException(message: String? = null) : Exception(message)

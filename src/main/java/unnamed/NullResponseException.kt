package unnamed

/** A call that should answer with a body answered with none. */
class NullResponseException : RuntimeException("The response has no body")

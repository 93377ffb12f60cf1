package unnamed

import java.util.UUID

/**
 * A new random id (a UUID string).
 */
fun randomId(): String = UUID.randomUUID().toString()

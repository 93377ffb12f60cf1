package unnamed

import java.util.UUID

/**
 * Groups the sign requests of one editing session: each picked image carries the scope it was
 * added in, so its sign request can be told apart from those of another session.
 */
interface RequestScope {
    val id: String
}

/**
 * A scope with a fresh random id.
 */
class DefaultRequestScope(override val id: String = UUID.randomUUID().toString()) : RequestScope

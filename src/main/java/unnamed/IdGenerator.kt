package unnamed

import java.util.UUID

/** Ids for requests that must be matched with their answer later (for example a recharge). */
object IdGenerator {
    fun next(): String = UUID.randomUUID().toString()
}

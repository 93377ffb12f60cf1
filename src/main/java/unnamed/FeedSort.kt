package unnamed

import java.util.Locale

/**
 * The sort keys of a board's post list. [key] is the key of a sort type (1 new, 2 top, 3 mine,
 * 4 hot, 11 today's awards); [altKey] is the same key in the upper-case form some lists send.
 */
object FeedSort {
    fun key(type: Int): String = sortKeyOf(type)

    fun altKey(type: Int): String = sortKeyOf(type).uppercase(Locale.ROOT)
}

package unnamed

/**
 * The sort parameter the post lists send for a sort type: 1 new, 2 top, 3 mine, 4 hot, 5 old,
 * 11 today's awards, 241 date edited; any other type sorts by new.
 */
fun sortKeyOf(type: Int): String = when (type) {
    2 -> "top"
    3 -> "mine"
    4 -> "hot"
    5 -> "old"
    11 -> "award"
    241 -> "edited"
    else -> "new"
}

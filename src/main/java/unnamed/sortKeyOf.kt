package unnamed

/**
 * The sort parameter the post lists send for a sort type: 1 new, 2 top, 3 mine, 4 hot, 5 old,
 * 11 today's awards; any other type sorts by new.
 */
fun sortKeyOf(type: Int): String = when (type) {
    2 -> "top"
    3 -> "mine"
    4 -> "hot"
    5 -> "old"
    11 -> "award"
    else -> "new"
}

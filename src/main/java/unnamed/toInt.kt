package unnamed

/**
 * 1 for true, 0 for false.
 */
fun Boolean.toInt(): Int = if (this) 1 else 0

package unnamed

/** Compares two values where null sorts first. */
fun <T : Comparable<*>> compareNullable(a: T?, b: T?): Int = compareValues(a, b)

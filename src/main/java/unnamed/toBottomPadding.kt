package unnamed

/** A bottom bar's padding over the navigation bar of this height: never less than 16dp. */
fun Int.toBottomPadding(): Int = coerceAtLeast(16.dp)

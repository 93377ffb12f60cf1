package unnamed

/** A new list of each element passed through [transform] (a copy of each, for example). */
fun <T, R> List<T>.copy(transform: (T) -> R): ArrayList<R> = mapTo(ArrayList(size), transform)

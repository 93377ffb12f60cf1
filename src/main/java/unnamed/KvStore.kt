package unnamed

/** The Connect feed's flag store, under the name the newer feed uses; see [Prefs]. */
typealias KvStore = Prefs

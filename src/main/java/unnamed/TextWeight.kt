package unnamed

/** Text weights for the app's text views; the same weights as [FontWeight2]. */
typealias TextWeight = FontWeight2

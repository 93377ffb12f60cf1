package unnamed

/** A span drawing text with a typeface and colour; the same span as [CustomTypefaceSpan]. */
typealias TypefaceColorSpan = CustomTypefaceSpan

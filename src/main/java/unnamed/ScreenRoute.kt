package unnamed

/** The subconscious screen's navigation routes are its pages. */
typealias ScreenRoute = SubconsciousPage

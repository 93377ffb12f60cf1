package unnamed

/** The subconscious screen's pages, under the name its event handler uses. */
typealias Page = SubconsciousPage

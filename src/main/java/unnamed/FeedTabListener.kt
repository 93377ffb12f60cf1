package unnamed

/** The feed page's tab callbacks; the same as [FragmentCallbacks]. */
typealias FeedTabListener = FragmentCallbacks

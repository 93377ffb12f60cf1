package unnamed

/**
 * A view that shows its own loading state; the same type as Loadable.
 */
typealias LoadingView = Loadable

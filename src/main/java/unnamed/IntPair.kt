package unnamed

typealias IntPair<A, B> = kotlin.Pair<A, B>

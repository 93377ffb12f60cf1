package unnamed

typealias LoadState2 = LoadState

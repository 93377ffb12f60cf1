package unnamed

typealias LoadStatus = LoadState

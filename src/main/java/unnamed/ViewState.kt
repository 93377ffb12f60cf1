package unnamed

/** A screen part's data and load state; the same holder as [ResultState]. */
typealias ViewState<T> = ResultState<T>

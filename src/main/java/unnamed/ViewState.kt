package unnamed

/** A screen part's data and load state; the same holder as [ResultState], its data read by each screen part as its own type. */
typealias ViewState = ResultState<Any?>

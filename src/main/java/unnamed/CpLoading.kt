package unnamed

/** The load state as the Compose actions read it; see [LoadState]. */
typealias CpLoading = LoadState

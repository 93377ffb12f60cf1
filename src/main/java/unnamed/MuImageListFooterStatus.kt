package unnamed

/** The state shown by a list's footer; the same states as [LoadState]. */
typealias MuImageListFooterStatus = LoadState

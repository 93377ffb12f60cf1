package unnamed

/** A verify result as a tagged result (see [VerifyResult]). */
typealias TagResult = VerifyResult

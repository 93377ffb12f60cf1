package unnamed

import pdb.app.network.bean.Error

/**
 * Throws the API error (as ApiError) when the answer carried one (a non-empty code).
 */
fun Error.throwIfError() {
    if (code.isNotEmpty()) throw ApiError(message, this)
}

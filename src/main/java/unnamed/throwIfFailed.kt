package unnamed

import pdb.app.network.bean.Error

/**
 * Throws the API error (as ApiError) when the answer carried one, after showing it as a toast
 * unless showToast is false.
 */
fun Error.throwIfFailed(showToast: Boolean = true) {
    if (showError(showToast)) throw ApiError(message, this)
}

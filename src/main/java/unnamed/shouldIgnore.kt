package unnamed

import pdb.app.network.bean.Error

/**
 * True when the result carries an error, so the caller drops the result.
 */
fun Error?.shouldIgnore(showToast: Boolean = true): Boolean = this != null && hasError(this, showToast)

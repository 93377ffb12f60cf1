/*
 * Wraps an error object and its optional content text into a throwable.
 */
package unnamed

import pdb.app.network.bean.Error

data class ApiError(val content: String?, val error: Error) : Throwable(content)

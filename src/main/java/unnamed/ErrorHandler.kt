package unnamed

import pdb.app.base.toast.AppToast
import pdb.app.base.toast.showCommonError
import pdb.app.base.toast.showErrorMessage
import pdb.app.network.bean.Error
import pdb.app.network.hasError

/**
 * What the app does with a server error: an empty code means success; any other code is shown to
 * the user as a toast (the server's message, or the common error text) unless the caller asks not
 * to, and may be rethrown as an [ApiError].
 */
object ErrorHandler {

    private const val TAG = "ErrorHandler"

    @JvmStatic
    fun isKnown(error: Error?): Boolean = !error?.code.isNullOrEmpty()

    /** Returns true when [error] is an error; it is then toasted (unless [without]) and maybe rethrown. */
    @JvmStatic
    @JvmOverloads
    fun handle(
        error: Error?,
        showToast: Boolean = true,
        rethrowException: Boolean = false,
        without: Boolean = false,
        showDialog: Boolean = true
    ): Boolean {
        if (error == null || error.code.isEmpty()) {
            return false
        }
        Logger.error(TAG, "api error ${error.code}: ${error.message}")
        if (showToast && showDialog && !without) {
            showMessage(error.message)
        }
        if (rethrowException) {
            throw ApiError(error.message, error)
        }
        return true
    }

    @JvmStatic
    fun handle(throwable: Throwable): Boolean = handleThrowable(throwable)

    @JvmStatic
    fun handleThrowable(throwable: Throwable): Boolean {
        if (throwable is ApiError) {
            return handle(throwable.error)
        }
        Logger.error(TAG, throwable)
        AppToast.showCommonError()
        return true
    }

    @JvmStatic
    fun handleError(error: Error?): Boolean = handle(error)

    @JvmStatic
    fun handleError(throwable: Throwable): Boolean = handleThrowable(throwable)

    @JvmStatic
    @JvmOverloads
    fun isError(error: Error?, showToast: Boolean = true, rethrowException: Boolean = false): Boolean =
        handle(error, showToast, rethrowException)

    @JvmStatic
    @JvmOverloads
    fun checkError(error: Error?, showToast: Boolean = true): Boolean = handle(error, showToast)

    @JvmStatic
    @JvmOverloads
    fun check(error: Error?, showToast: Boolean = true): Boolean = handle(error, showToast)

    @JvmStatic
    @JvmOverloads
    fun hasError(error: Error?, showToast: Boolean = true): Boolean = handle(error, showToast)

    /** Throws an [ApiError] when [error] is an error; nothing is shown, but the app-wide error stream (the request-limit sheet) sees it. */
    @JvmStatic
    fun throwIfError(error: Error?) {
        if (error != null && error.hasError()) {
            throw ApiError(error.message, error)
        }
    }

    /** Logs [error] when it is one, without showing anything; returns whether it was an error. */
    @JvmStatic
    @JvmOverloads
    fun reportError(error: Error?, report: Boolean = true): Boolean {
        if (error == null || error.code.isEmpty()) {
            return false
        }
        if (report) {
            Logger.error(TAG, "api error ${error.code}: ${error.message}")
        }
        return true
    }

    @JvmStatic
    @JvmOverloads
    fun report(throwable: Throwable, tag: String = TAG) = Logger.report(tag, throwable)

    @JvmStatic
    fun logError(throwable: Throwable) = Logger.error(TAG, throwable)

    @JvmStatic
    fun log(throwable: Throwable) = Logger.error(TAG, throwable)

    private fun showMessage(message: String?) {
        if (message.isNullOrBlank()) {
            AppToast.showCommonError()
        } else {
            AppToast.showErrorMessage(message)
        }
    }
}

fun Error.handleError(showToast: Boolean = true, rethrowException: Boolean = false): Boolean =
    ErrorHandler.handle(this, showToast, rethrowException)

fun handleError(error: Error, showToast: Boolean = true): Boolean = ErrorHandler.handle(error, showToast)

fun Throwable.handleError(): Boolean = ErrorHandler.handleThrowable(this)

fun Error.isError(showToast: Boolean = true): Boolean = ErrorHandler.handle(this, showToast)

@JvmName("isErrorOf")
fun isError(error: Error, showToast: Boolean = true): Boolean = ErrorHandler.handle(error, showToast)

val Error.hasError: Boolean
    get() = code.isNotEmpty()

fun Error.hasError(showToast: Boolean = true): Boolean = ErrorHandler.handle(this, showToast)

@JvmName("hasErrorOf")
fun hasError(error: Error, showToast: Boolean = true): Boolean = ErrorHandler.handle(error, showToast)

fun Error.checkError(showToast: Boolean = true): Boolean = ErrorHandler.handle(this, showToast)

fun Error.resolve(showToast: Boolean = true): Boolean = ErrorHandler.handle(this, showToast)

@JvmName("checkErrorOf")
fun checkError(error: Error, showToast: Boolean = true): Boolean = ErrorHandler.handle(error, showToast)

fun Error.handleApiError(showToast: Boolean = true): Boolean = ErrorHandler.handle(this, showToast)

fun Error.reportError(): Boolean = ErrorHandler.reportError(this)

fun Throwable.handleThrowable(): Boolean = ErrorHandler.handleThrowable(this)

fun Error.isFailed(showToast: Boolean = true): Boolean = ErrorHandler.handle(this, showToast)

@JvmName("isFailedOf")
fun isFailed(error: Error, showToast: Boolean = true): Boolean = ErrorHandler.handle(error, showToast)

fun Error.isFailure(showToast: Boolean = true): Boolean = ErrorHandler.handle(this, showToast)

package pdb.app.user.irl.editor

import unnamed.logError

/**
 * Logs a throwable through logError; a null error is ignored.
 */
object LogErrorHandler : (Throwable?) -> Unit {
    override fun invoke(error: Throwable?) {
        error?.logError()
    }
}

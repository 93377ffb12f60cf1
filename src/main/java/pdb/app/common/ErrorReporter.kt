/*
 * Passes a non-null throwable to reportError and ignores a null one.
 */
package pdb.app.common

import unnamed.reportError

object ErrorReporter : (Throwable?) -> Unit {

    override operator fun invoke(error: Throwable?) {
        if (error == null) {
            return
        }

        error.reportError()
    }
}

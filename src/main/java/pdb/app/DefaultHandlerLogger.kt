/*
 * Builds the log message for an exception thrown by the previous crash handler.
 */
package pdb.app

class DefaultHandlerLogger(private val e: Throwable) :
    () -> String {
    override fun invoke(): String {
        return "defaultHandler: ${e.message}"
    }
}

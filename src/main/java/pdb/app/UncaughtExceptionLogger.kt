/*
 * Builds the log message naming the thread whose exception went uncaught.
 */
package pdb.app

class UncaughtExceptionLogger(private val t: Thread) :
    () -> String {
    override fun invoke(): String {
        return "Uncaught Exception : ${t.name}"
    }
}

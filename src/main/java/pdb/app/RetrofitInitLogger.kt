/*
 * Builds the debug message with the Retrofit setup time in milliseconds.
 */
package pdb.app

class RetrofitInitLogger(private val l: Long) :
    () -> String {
    override fun invoke(): String {
        return "retrofit init cost $l"
    }
}

/*
 * Builds the debug message with the MMKV init time in milliseconds.
 */
package pdb.app

class MmkvInitLogger(private val l: Long) :
    () -> String {
    override fun invoke(): String {
        return "MMKV init cost $l"
    }
}
